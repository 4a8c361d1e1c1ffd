/*
 * Same empty subclass of BaseAfterLockActivity, declared as a separate activity class.
 */
package com.eldedex.applock.activities;

public class AfterLockActivityV26 extends BaseAfterLockActivity {
}
