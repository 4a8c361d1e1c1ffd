/*
 * Base activity that reports each overridden lifecycle step to one static LockActivityListener and
 * as a local broadcast whose action names the step. The listener is always called before the
 * matching super call. onCreate records the activity as current through a weak reference and
 * registers a CommandBus command, keyed by getActivityName, that finishes it. finish,
 * finishAndRemoveTask and onDestroy unregister that command and clear the current reference if it
 * still points here. The listener is shared static state: it is dropped when onActivityFinished
 * returns true, and onDestroy drops it every time.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import java.lang.ref.WeakReference;

import unnamed.DebugFlags;
import unnamed.CommandBus;

public abstract class CommunicationActivity extends AppLockerBaseActivity
{
	/*
		Base for activities that report their lifecycle to a static listener
		and as local broadcasts.
	 */
	public static LockActivityListener listener;
	public CommandBus finishCommand;
	/**
	 * When set, it is reused as the broadcast intent, so its extras travel with each state
	 * broadcast.
	 */
	public Intent launchIntent;

	public static void setListener(LockActivityListener l)
	{
		listener = l;
	}

	/**
	 * Held weakly so the static field does not keep a finished activity alive.
	 */
	public static WeakReference<CommunicationActivity> currentActivity;

	private void stopCommand()
	{
		if(finishCommand != null)
		{
			finishCommand.unregister();
		}
	}

	@Nullable
	public static CommunicationActivity getCurrent()
	{
		if(currentActivity == null)
		{
			return null;
		}

		// Can still be null once the activity has been collected.
		return currentActivity.get();
	}

	public static void clearListener()
	{
		listener = null;
	}

	@Override
	public boolean shouldInitializeBillingClient() {
		return false;
	}

	public String getActivityName()
	{
		return this.getClass().getName();
	}

	/**
	 * Each broadcast carries this activity's component so receivers can tell which activity
	 * changed. launchIntent, when present, has its action and component overwritten in place
	 * rather than copied.
	 */
	public final void sendStateBroadcast(String state)
	{
		if(launchIntent != null)
		{
			launchIntent.setAction(state);
			LocalBroadcastManager.getInstance(this).sendBroadcast(launchIntent.setComponent(getComponentName()));
		}
		else
		{
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(state).setComponent(getComponentName()));
		}
	}

	@Override
	public void finishAndRemoveTask()
	{
		if(listener != null)
		{
			// A true result means the listener is finished with this activity; it is cleared, and
			// later steps are no longer reported to it.
			if(listener.onActivityFinished(this, this.getClass().getName()))
			{
				clearListener();
			}
		}

		if(finishCommand != null)
		{
			finishCommand.unregister();
		}

		stopCommand();
		// Clears the shared reference only if no newer activity has replaced it.
		if(getCurrent() == this)
		{
			clearCurrentActivity();
		}

		sendStateBroadcast("threadhelper.ONFINISH");

		// On Lollipop or newer the task is removed too; older versions only finish the activity.
		if(DebugFlags.isLollipopOrNewer)
		{
			super.finishAndRemoveTask();
		}
		else
		{
			super.finish();
		}

		if(shouldAnimateExit())
		{
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Whether the default exit animation is replaced by none.
	 *
	 * @return true to suppress the exit animation.
	 */
	public boolean shouldAnimateExit()
	{
		return true;
	}

	public final void clearCurrentActivity()
	{
		if(currentActivity != null)
		{
			currentActivity.clear();
		}

		currentActivity = null;
	}

	@Override
	public void finish()
	{
		if(listener != null)
		{
			if(listener.onActivityFinished(this, this.getClass().getName()))
			{
				clearListener();
			}
		}

		if(finishCommand != null)
		{
			finishCommand.unregister();
		}

		stopCommand();
		if(getCurrent() == this)
		{
			clearCurrentActivity();
		}

		sendStateBroadcast("threadhelper.ONFINISH");

		// Unlike finishAndRemoveTask, this removes the task unless isStartingActivity reports
		// true, in which case only this activity finishes.
		if(!isStartingActivity())
		{
			super.finishAndRemoveTask();
		}
		else
		{
			super.finish();
		}

		if(shouldAnimateExit())
		{
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		if(listener != null)
		{
			listener.onActivityCreated(this, this.getClass().getName());
		}

		// Set before super.onCreate, so getCurrent already returns this activity while the base
		// classes are being created.
		currentActivity = new WeakReference<>(this);

		// A COMMAND_FINISH_ACTIVITY sent for this class name calls finish; subclasses can change
		// the key by overriding getActivityName.
		finishCommand = new CommandBus(this).addCommand("COMMAND_FINISH_ACTIVITY", getActivityName(), this::finish);
		finishCommand.register();

		sendStateBroadcast("threadhelper.ONCREATE");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		if(listener != null)
		{
			listener.onActivityDestroyed(this, this.getClass().getName());
		}

		if(finishCommand != null)
		{
			finishCommand.unregister();
		}

		stopCommand();
		if(getCurrent() == this)
		{
			clearCurrentActivity();
		}

		sendStateBroadcast("threadhelper.ONDESTROY");
		// Cleared unconditionally, so a listener has to be set again for the next activity.
		clearListener();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if(listener != null)
		{
			listener.onActivityNewIntent(this, this.getClass().getName());
		}

		sendStateBroadcast("threadhelper.ONNEWINTENT");
		super.onNewIntent(intent);
	}

	@Override
	public void onPause()
	{
		if(listener != null)
		{
			listener.onActivityPaused(this, this.getClass().getName());
		}

		sendStateBroadcast("threadhelper.ONPAUSE");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if(listener != null)
		{
			listener.onActivityResumed(this, this.getClass().getName());
		}

		sendStateBroadcast("threadhelper.ONRESUME");
		super.onResume();
	}

	@Override
	public void onStart()
	{
		if(listener != null)
		{
			listener.onActivityStarted(this, this.getClass().getName());
		}

		sendStateBroadcast("threadhelper.ONSTART");
		super.onStart();
	}

	@Override
	public void onStop()
	{
		if(listener != null)
		{
			listener.onActivityStopped(this, this.getClass().getName());
		}

		sendStateBroadcast("threadhelper.ONSTOP");
		super.onStop();
	}

}
