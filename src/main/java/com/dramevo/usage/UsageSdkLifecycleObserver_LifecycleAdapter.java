/*
 * Passes androidx lifecycle events to the wrapped UsageSdkLifecycleObserver. ON_STOP calls its
 * onStop and ON_DESTROY calls its onDestroy; the onAny pass and every other event do nothing.
 */
package com.dramevo.usage;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/** Forwards lifecycle events to the observer. */
public class UsageSdkLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {

  final UsageSdkLifecycleObserver observer;

  UsageSdkLifecycleObserver_LifecycleAdapter(UsageSdkLifecycleObserver observer) {
    this.observer = observer;
  }

  @Override
  public void callMethods(
      LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    // A null logger means each call goes straight through; otherwise the observer method runs only
    // if approveCall returns true for that method name.
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onStop", 1)) {
        observer.onStop();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        observer.onDestroy();
      }
    }
  }
}
