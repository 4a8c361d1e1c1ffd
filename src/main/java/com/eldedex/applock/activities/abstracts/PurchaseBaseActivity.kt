/*
 * Provides an empty, open AppCompatActivity subclass that other activities can extend.
 */
package com.eldedex.applock.activities.abstracts

import androidx.appcompat.app.AppCompatActivity

open class PurchaseBaseActivity : AppCompatActivity()
