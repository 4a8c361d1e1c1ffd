/*
 * Shows one web page in a full-screen activity. Callers go through start, which puts the URL into
 * the launch intent, and onCreate reads it back and loads it into the layout's WebView.
 */
package com.dramevo.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class BrowserActivity: AppCompatActivity() {

    companion object {

        private const val EXTRA_URL = "extra_url"

        /**
         * Launching this activity any other way leaves the extra absent, so onCreate throws.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.onboarding_browser_popup)

        // statusBarColor exists only from Lollipop on, so older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }

        val url = intent.getStringExtra(EXTRA_URL)
                ?: throw RuntimeException("You must provide a url through the BrowserActivity#start method.")

        val webView = findViewById<WebView>(R.id.webview)
        webView.loadUrl(url)
    }

}
