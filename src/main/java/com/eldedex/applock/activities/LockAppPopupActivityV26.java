/*
 * Second lock popup screen, also inheriting all behaviour from BaseLockAppPopupActivity.
 */
package com.eldedex.applock.activities;

public class LockAppPopupActivityV26 extends BaseLockAppPopupActivity {}
