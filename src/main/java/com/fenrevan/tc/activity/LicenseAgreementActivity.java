/*
 * Gates the app behind a one-time license agreement. On create it reads the "DisplayAgreement"
 * flag from the "Settings" preferences. While that flag is true, the EULA string is shown as
 * styled HTML in a WebView, along with an agree button and a checkbox. Otherwise control passes
 * straight to MainActivity. Tapping agree with the box checked stores false, so later launches
 * skip this screen.
 */
package com.fenrevan.tc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrevan.tc.R;

public class LicenseAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The "Settings" preferences file is the same one the other activities read their
            // theme and text settings from.
            final SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
            // Defaults to true, so a fresh install with no saved flag always shows the agreement.
            boolean showAgreement = preferences.getBoolean("DisplayAgreement", true);
            if (showAgreement) {
                setContentView(R.layout.activity_license_agreement);
                final Button agree = (Button) this.findViewById(R.id.button);
                final CheckBox cbox1 = (CheckBox) this.findViewById(R.id.checkBox);
                String html = getResources().getString(R.string.eula);
                WebView webView = (WebView) this.findViewById(R.id.webView);
                webView.setWebViewClient(new WebViewClient() {
                    // Only the one privacy link is intercepted, and it opens PrivacyPolicyActivity
                    // instead of loading the page. Returning false for every other URL lets the
                    // WebView load it itself.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.equals("https://policies.google.com/privacy")) {
                            startActivity(new Intent(LicenseAgreementActivity.this, PrivacyPolicyActivity.class));
                        } else {
                            return false;
                        }
                        return true;
                    }
                });
                // The style header gives 16px justified dark text at double line height; the EULA
                // text is then wrapped in bold tags and the document is closed.
                String summary = "<html><head><style type=\"text/css\">body {font-size: " + 16 + "px;text-align: justify;color: " + "#2b2b2b" + ";line-height: 200%}</style></head><body>";
                webView.loadDataWithBaseURL(null, summary + "<b>" + html + "</b></body></html>", "text/html", "UTF-8", null);
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Without the box checked, the tap only shows a toast and the flag
                            // stays true.
                            if (cbox1.isChecked()) {
                                // apply() saves the flag in the background; from the next launch
                                // on, onCreate takes the else branch.
                                preferences.edit().putBoolean("DisplayAgreement", false).apply();
                                Intent i = new Intent(LicenseAgreementActivity.this, MainActivity.class);
                                startActivity(i);
                                // finish() removes the agreement from the back stack, so Back from
                                // MainActivity does not return to it.
                                finish();
                            } else {
                                Toast.makeText(LicenseAgreementActivity.this, "Please agree our LICENSE AGREEMENT (EULA)", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The agreement was already accepted, so the activity forwards at once and
                // finishes without ever setting a layout.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
