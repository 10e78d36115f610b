/*
 * Shows the privacy policy page in a WebView, styled with the saved theme and the toolbar title
 * font. The page address comes from a string resource, and each finished load scrolls back to the
 * top.
 */
package com.fenrevan.tc.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrevan.tc.R;
import com.fenrevan.tc.SingleTon;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
            int theme = preferences.getInt("Theme", Integer.parseInt(getString(R.string.theme)));
            // The theme is applied before super.onCreate so the inflated layout uses it; the index
            // defaults to the theme string resource.
            setTheme(SingleTon.Themes[theme]);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_privacy_policy);
            ((TextView) findViewById(R.id.toolbartitle)).setTypeface(Typeface.createFromAsset(getAssets(), "font_4.ttf"), Typeface.BOLD);
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl(getString(R.string.privacypolicy));
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // Resets the view to the top-left corner once each page finishes loading.
                    view.scrollTo(0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout click handler for the toolbar back button; it delegates to the normal Back behaviour.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }
}
