/*
 * Lock popup screen that uses BaseLockAppPopupActivity behaviour unchanged.
 */
package com.eldedex.applock.activities;

public class LockAppPopupActivity extends BaseLockAppPopupActivity {}
