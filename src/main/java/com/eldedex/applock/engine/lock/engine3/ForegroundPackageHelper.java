/*
 * Works out which app and activity are in the foreground so the lock engine can decide what to
 * lock. On Lollipop and newer it scans the last 8 seconds of usage events and keeps the latest
 * ACTIVITY_RESUMED. It also tracks the home package's last resume and its last pause or stop, and
 * the unlock timer then picks between that result and the home app. Older versions read the top
 * activity of the running task list instead. Both paths mark the result ignored or excluded from
 * static package and class lists. On the older path, a home result may also be re-queried after 50
 * ms sleeps, with static fields keeping the timeout and the last package seen.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eldedex.applock.activities.AfterLockActivity;
import com.eldedex.applock.activities.AfterLockActivityV26;
import com.eldedex.applock.activities.AppLockActivity;
import com.eldedex.applock.activities.AppLockActivityV26;
import com.eldedex.applock.activities.DarkMainActivity;
import com.eldedex.applock.activities.ForgetPasswordMailActivity;
import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.activities.LightMainActivity;
import com.eldedex.applock.activities.OpenSourceLicenseActivity;
import com.eldedex.applock.activities.PasscodeActivity;
import com.eldedex.applock.activities.PermissionOpenerActivity;
import com.eldedex.applock.activities.PremiumActivity;
import com.eldedex.applock.activities.ResetPINActivity;
import com.eldedex.applock.activities.ResetPatternActivity;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivityLandscape;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivityPortrait;

import java.util.List;
import java.util.Set;

import unnamed.DebugFlags;
import unnamed.FeatureFlags;
import unnamed.ArrayUtils;
import unnamed.CommonUtils;

public class ForegroundPackageHelper
{
	// whether an earlier search waited too long
	public static boolean searchTimedOut = false;

	// last app we detected
	public static String lastForegroundPackage = "";
	/**
	 * When the pre-Lollipop path last saw the top package change. It is used as that path's
	 * timestamp, so a result carries the time its app first came to the top, not the time of the
	 * query.
	 */
	public static long lastChangeTime = 0;

	// always excluded
	public static final Set<String> strictIgnoredPackages = CommonUtils.toSet(new String[]{
			"com.google.android.gms.persistent",
			"com.google.android.gms",
			"com.android.inputmethod.latin",
			"com.google.process.gapps",
			"com.lge.signboard",
			"com.android.systemui",
			"com.lge.systemservice",
			"com.samsung.android.app.cocktailbarservice",
			"com.bst.airmessage",
			"com.samsung.android.service.aircommand",
			"com.google.android.play.games",
			"com.valsalor.gamebooster3.dev",
			"com.samsung.android.game.gametools",   // Samsung - Game Tools
			"com.android.systemui.navigationbar",
			"com.lionmobi.powerclean",
			"com.google.android.finsky.billing",
			"com.google.android.finsky.installservice",
			"com.android.permissioncontroller",
			"com.google.android.apps.nbu.paisa.user",
			"android",
			"empty",
			"none",
			"com.android.incallui",
			"com.samsung.android.incallui"
	});

	// always excluded
	public static final Set<String> ignoredPackages = CommonUtils.toSet(new String[]{
			"com.google.android.gms.persistent",
			"com.google.android.gms",
			"com.android.inputmethod.latin",
			"com.google.process.gapps",
			"com.lge.signboard",
			"com.lge.systemservice",
			"com.samsung.android.app.cocktailbarservice",
			"com.bst.airmessage",
			"com.samsung.android.service.aircommand",
			"com.google.android.play.games",
			"com.valsalor.gamebooster3.dev",
			"com.samsung.android.game.gametools",   // Samsung - Game Tools
			"com.android.systemui.navigationbar",
			"com.lionmobi.powerclean",
			"com.google.android.apps.nbu.paisa.user",
			"android",
			"empty",
			"none",
			"com.android.incallui",
			"com.samsung.android.incallui"
	});


	/**
	 * Consulted only through isGalaxyFinder.
	 */
	public static final Set<String> galaxyFinderPackages = CommonUtils.toSet(new String[]{
			// - Samsung Galaxy Finder
			"com.samsung.android.app.galaxyfinder"
	});

	// always excluded
	public static final String[] lockedActivityClasses = new String[]{

			FingerprintActivityPortrait.class.getName(),
			FingerprintActivityLandscape.class.getName(),

			AppLockActivity.class.getName(),
			AppLockActivityV26.class.getName(),
			LauncherLockActivity.class.getName(),
			AfterLockActivity.class.getName(),
			AfterLockActivityV26.class.getName(),
			DarkMainActivity.class.getName(),
			LightMainActivity.class.getName(),
			"com.eldedex.applock.engine.ads.SplashTrialActivity",
			PremiumActivity.class.getName(),
			"com.google.android.gms.ads.AdActivity",
			"com.eldedex.applock.engine.newappnotify.NewAppInstalledDialogActivity",
			ResetPINActivity.class.getName(),
			ResetPatternActivity.class.getName(),
			"com.eldedex.applock.locksystem.lockpattern.LockPatternActivity",
			PermissionOpenerActivity.class.getName(),
			OpenSourceLicenseActivity.class.getName(),
			"com.valsalor.netoptimizer.notifications.NetworkChangeDialogActivity",
			"com.valsalor.gamebooster3.boost.BoostActivity",

			// Dialer related
			"com.android.incallui.call.InCallActivity",
			"com.android.dialer.incall.activity.ui.InCallActivity",
			"com.samsung.android.dialer.DialtactsActivity"
	};


	/**
	 * Consulted only through isUnlockDialogClass.
	 */
	public static final String[] unlockDialogClasses = new String[]
			{
					"com.eldedex.applock.engine.api.UnlockAppDialogActivity",
			};

	/**
	 * Empty, so no class currently matches it.
	 */
	public static final String[] excludedActivityClasses = new String[]{};

	/**
	 * isIgnoredPackage also compares the given package name with these class names.
	 */
	public static final String[] passcodeActivityClasses = new String[]{
			PasscodeActivity.class.getName(),
			ForgetPasswordMailActivity.class.getName()
	};

	/**
	 * Starts the query with sleptBefore 0; whether it may wait while home is reported comes from
	 * FeatureFlags.canWaitForForeground.
	 */
	public static AppInfo getForegroundApp(Context context, boolean askHome)
	{
		return queryForegroundInfo(context, askHome, FeatureFlags.canWaitForForeground, 0);
	}

	public static AppInfo get(Context context, boolean askHome)
	{
		return getForegroundApp(context, askHome);
	}

	/**
	 * True if the name is in either package set or equals one of the passcode class names.
	 */
	public static boolean isIgnoredPackage(String packageName)
	{
		return strictIgnoredPackages.contains(packageName) || ignoredPackages.contains(packageName) || ArrayUtils.contains(passcodeActivityClasses, packageName);
	}

	public static boolean isGalaxyFinder(String packageName)
	{
		return galaxyFinderPackages.contains(packageName);
	}

	public static final Object lock = new Object();

	/**
	 * askHome selects the stricter ignore set; can_wait allows the sleep-and-retry when home is
	 * reported; sleptBefore counts the milliseconds already slept in this chain of recursive
	 * calls.
	 */
	public static AppInfo queryForegroundInfo(Context context,
											   boolean askHome,
											   boolean can_wait,
											   int sleptBefore)
	{
		// Starts as the "empty" placeholder with timestamp 0, so any resume with a positive time
		// replaces it. If none arrives, the empty, ignored placeholder is what gets returned.
		AppInfo foregroundInfo = AppInfo.create();

		Set<String> packagesToIgnore;

		if(askHome)
		{
			packagesToIgnore = strictIgnoredPackages;
		}
		else
		{
			packagesToIgnore = ignoredPackages;
		}

		if(DebugFlags.isLollipopOrNewer)
		{
				UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				// The window is the 8000 ms before now, so an app that resumed earlier and is
				// still in front produces no resume event here.
				long timeEnd = System.currentTimeMillis();
				// We get usage stats for everything occurring between the start and current time
				UsageEvents usageEvents = mUsageStatsManager.queryEvents(timeEnd - 8000, timeEnd);

				AppInfo priorityAppInfo = null;

				long lastPriorityAppActivityResumedTime = 0;
				long homeStateTimeStamp = 0;

				while (usageEvents.hasNextEvent())
				{
					// A fresh Event is made for each step, and getNextEvent fills it in place.
					UsageEvents.Event event = new UsageEvents.Event();
					usageEvents.getNextEvent(event);

					String packageName = event.getPackageName();
					String className = event.getClassName();
					long eventTimeStamp = event.getTimeStamp();

					if(packageName == null)
					{
						continue;
					}

					// Home events update priorityAppInfo with the latest home resume and
					// homeStateTimeStamp with the latest pause or stop, and both go to the unlock
					// timer below.
					if(packageName.equals(LockService.homePackage))
					{
						if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED)
						{
							// With >=, a later home resume that has the same timestamp replaces
							// the earlier one.
							if(eventTimeStamp >= lastPriorityAppActivityResumedTime)
							{
								priorityAppInfo = new AppInfo(packageName, className);
								priorityAppInfo.setTimeStamp(eventTimeStamp);
								lastPriorityAppActivityResumedTime = eventTimeStamp;
							}
						}
						else if(event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED || event.getEventType() == UsageEvents.Event.ACTIVITY_STOPPED)
						{
							homeStateTimeStamp = Math.max(homeStateTimeStamp, eventTimeStamp);
						}
					}

					// Home events also reach this check, so the home app can become foregroundInfo
					// as well.
					if(event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED)
					{
						// Strictly greater: of two resumes with the same time, the first one read
						// wins. For example, A at 1000 then B at 1000 keeps A, and C at 1200 then
						// replaces it.
						if ((eventTimeStamp > AppInfo.getTimeStampOf(foregroundInfo)) && !TextUtils.isEmpty(packageName))
						{
							foregroundInfo = new AppInfo(packageName, className);
							// Ignored if the package is in the chosen set, or the class is one of
							// this app's own screens or another listed activity.
							foregroundInfo.setIgnored(packagesToIgnore.contains(packageName) || ArrayUtils.contains(lockedActivityClasses, className));
							foregroundInfo.setExcluded(ArrayUtils.contains(excludedActivityClasses, className));
							foregroundInfo.setTimeStamp(eventTimeStamp);
						}
					}
				}

			// Only a real result that is neither ignored, excluded nor home counts as lockable,
			// and this flag is what the unlock timer receives.
			boolean shouldBeLocked = !foregroundInfo.isEmpty() && !foregroundInfo.isIgnored() && !foregroundInfo.isExcluded()
					&& !foregroundInfo.getPackageName().equals(LockService.homePackage);

			// the unlock timer decides whether the home screen is reported instead
			if(LockService.unlockTimer.shouldKeepHome(foregroundInfo.getPackageName(),
											 shouldBeLocked,
											 foregroundInfo.getTimeStamp(),
											 lastPriorityAppActivityResumedTime,
											 homeStateTimeStamp) && priorityAppInfo != null)
			{
				return priorityAppInfo;
			}

			// Both outcomes return here, so the wait-and-retry below only ever runs on the
			// pre-Lollipop path.
			return foregroundInfo;
		}
		else
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null)
			{
				// Up to five tasks are asked for, but only the first, topmost task is read.
				List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(5);
				if (taskList != null && taskList.size() > 0)
				{
					ComponentName componentName = taskList.get(0).topActivity;
					if (componentName != null)
					{
						// Empty names leave the placeholder "empty" values in place.
						if (!TextUtils.isEmpty(componentName.getPackageName()))
							foregroundInfo.setForegroundPackageName(componentName.getPackageName());
						if (!TextUtils.isEmpty(componentName.getClassName()))
							foregroundInfo.setClassName(componentName.getClassName());
						foregroundInfo.setIgnored(packagesToIgnore.contains(componentName.getPackageName()) || ArrayUtils.contains(lockedActivityClasses, componentName.getClassName()));
						foregroundInfo.setExcluded(ArrayUtils.contains(excludedActivityClasses, componentName.getClass()));
						// lastChangeTime moves only when the top package differs from the previous
						// query, so repeated queries of the same app keep its first-seen time.
						if (!foregroundInfo.getPackageName().equals(lastForegroundPackage))
							lastChangeTime = System.currentTimeMillis();
						foregroundInfo.setTimeStamp(lastChangeTime);
						lastForegroundPackage = foregroundInfo.getPackageName();
					}
				}
			}
		}

		// Retries while home is reported. With sleptBefore 0, 50, 100 and 150 it sleeps four times
		// (200 ms); the call with sleptBefore 200 stops and sets searchTimedOut. The recursive
		// call always passes true for can_wait.
		if (can_wait && !searchTimedOut && sleptBefore <= 150 && AppInfo.getForegroundPackageOf(foregroundInfo).equals(LockService.homePackage))
		{
			// home was reported, so wait a bit and query again
			try
			{
				Thread.sleep(50);
				return queryForegroundInfo(context,
										   askHome,
										   true,
										   sleptBefore + 50);
			}
			catch(InterruptedException e)
			{
				// An interrupt ends the wait and returns what this call found.
				return foregroundInfo;
			}
		}
		else
		{
			// if we had waited too long, stop waiting in later queries
			if(sleptBefore > 150)
				searchTimedOut = true;
			return foregroundInfo;
		}
	}

	/**
	 * Parcelable result of a foreground query: package and class names, ignored and excluded
	 * flags, and the event timestamp. writeToParcel and the Parcel constructor must keep the same
	 * field order.
	 */
	public static class AppInfo implements Parcelable
	{
		public String foregroundPackageName;
		public String backgroundPackageName;
		public String className;
		public boolean ignored;
		public boolean excluded;
		public long timeStamp = 0;

		/**
		 * Reads in the order writeToParcel writes: three strings, two flag bytes, then the
		 * timestamp.
		 */
		public AppInfo(Parcel in)
		{
			foregroundPackageName = in.readString();
			backgroundPackageName = in.readString();
			className = in.readString();
			ignored = in.readByte() != 0;
			excluded = in.readByte() != 0;
			timeStamp = in.readLong();
		}

		public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>()
		{
			@Override
			public AppInfo createFromParcel(Parcel in)
			{
				return new AppInfo(in);
			}

			@Override
			public AppInfo[] newArray(int size)
			{
				return new AppInfo[size];
			}
		};

		public static AppInfo create()
		{
			return createEmpty();
		}

		public static long getTimeStampOf(AppInfo appInfo)
		{
			return appInfo.timeStamp;
		}

		public static String getForegroundPackageOf(AppInfo appInfo)
		{
			return appInfo.foregroundPackageName;
		}

		public static AppInfo createEmpty()
		{
			// Uses the literal "empty" for both names, which the constructor marks as ignored and
			// isEmpty recognises.
			return new AppInfo("empty", "empty");
		}

		/**
		 * Null names become empty strings, and ignored starts true only for the "empty"
		 * placeholder. backgroundPackageName stays null here.
		 */
		public AppInfo(String foregroundPackageName, String className)
		{
			this.foregroundPackageName = foregroundPackageName != null ? foregroundPackageName : "";
			this.className = className != null ? className : "";
			this.ignored = "empty".equals(foregroundPackageName) || "empty".equals(className);
		}

		public String getClassName()
		{
			return className;
		}

		public String getPackageName()
		{
			return foregroundPackageName;
		}

		public String getForegroundPackage()
		{
			return getPackageName();
		}

		public long getTimeStamp()
		{
			return timeStamp;
		}

		public boolean isEmpty()
		{
			// True when either name is the placeholder.
			return this.foregroundPackageName.equals("empty") || this.className.equals("empty");
		}

		public boolean isExcluded()
		{
			return excluded;
		}

		public boolean isIgnored()
		{
			return ignored;
		}

		public void setClassName(String className)
		{
			// Unlike the constructor, the setters store null as given.
			this.className = className;
		}

		public void setExcluded(boolean excluded)
		{
			this.excluded = excluded;
		}

		public void setForegroundPackageName(String foregroundPackageName)
		{
			this.foregroundPackageName = foregroundPackageName;
		}

		public void setIgnored(boolean ignored)
		{
			this.ignored = ignored;
		}

		public void setTimeStamp(long timeStamp)
		{
			this.timeStamp = timeStamp;
		}

		@Override
		public String toString()
		{
			// timeStamp is left out of the text.
			return "AppInfo{" +
					"foregroundPackageName='" + foregroundPackageName + '\'' +
					", backgroundPackageName='" + backgroundPackageName + '\'' +
					", className='" + className + '\'' +
					", ignored=" + ignored +
					", excluded=" + excluded +
					'}';
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Must match the read order in the Parcel constructor.
			dest.writeString(foregroundPackageName);
			dest.writeString(backgroundPackageName);
			dest.writeString(className);
			dest.writeByte((byte) (ignored ? 1 : 0));
			dest.writeByte((byte) (excluded ? 1 : 0));
			dest.writeLong(timeStamp);
		}
	}

	/**
	 * Whether the class is one of this app's lock screens (the lock activities and the fingerprint
	 * carriers). An empty class name counts too: explicit lock requests, such as the self lock, name
	 * no class.
	 */
	public static boolean isLockActivity(String className)
	{
		return TextUtils.isEmpty(className)
				|| AppLockActivity.class.getName().equals(className)
				|| AppLockActivityV26.class.getName().equals(className)
				|| LauncherLockActivity.class.getName().equals(className)
				|| FingerprintActivityPortrait.class.getName().equals(className)
				|| FingerprintActivityLandscape.class.getName().equals(className);
	}

	public static boolean isUnlockDialogClass(String className)
	{
		// Exact match against unlockDialogClasses.
		return ArrayUtils.contains(unlockDialogClasses, className);
	}

}
