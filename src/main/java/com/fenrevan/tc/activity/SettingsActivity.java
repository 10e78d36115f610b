/*
 * Settings screen with five horizontal RecyclerViews, each backed by a SettingsAdapter built with
 * its own mode number. They show text size, line spacing, theme, text style and font face choices
 * kept in the "Settings" preferences. The text size and style lists are scrolled to the saved
 * choice after layout. Other buttons open the privacy policy, the store, a feedback email or a
 * share chooser. Leaving by Back, the toolbar home item or a layout button always finishes with
 * result code 21, so MainActivity's onActivityResult runs and rechecks the saved theme.
 */
package com.fenrevan.tc.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.tc.R;
import com.fenrevan.tc.SingleTon;
import com.fenrevan.tc.adapter.SettingsAdapter;

public class SettingsActivity extends AppCompatActivity {
    SharedPreferences preferences;
    /**
     * Sent back as the "SettingsChanged" extra on exit; it stays false unless set from outside
     * this class.
     */
    public boolean settingsChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            preferences = getSharedPreferences("Settings", MODE_PRIVATE);
            int theme = preferences.getInt("Theme", Integer.parseInt(getString(R.string.theme)));
            // Same theme lookup as the other activities, and it must precede super.onCreate.
            setTheme(SingleTon.Themes[theme]);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            ((TextView) findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), "font_4.ttf"), Typeface.BOLD);
            // Each init method catches its own exceptions, so a failure setting up one list does
            // not stop the others.
            initTextSize();
            initLineSpace();
            initTheme();
            initStyle();
            initFontFace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so it returns the same result as the
        // Back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initTheme() {
        try {
        RecyclerView themerecycler = findViewById(R.id.themerecycler);
        themerecycler.setAdapter(new SettingsAdapter(this, 4));
        themerecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initStyle() {
        try {
        final RecyclerView styleRecycler = findViewById(R.id.textstylerecycler);
        styleRecycler.setAdapter(new SettingsAdapter(this, 3));
        styleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Posted so the scroll runs after the list has been attached and laid out. The saved
        // FontStyle index is used directly as the adapter position, defaulting to the fontstyle
        // string resource.
        styleRecycler.post(new Runnable() {
            @Override
            public void run() {
                styleRecycler.scrollToPosition(preferences.getInt("FontStyle", Integer.parseInt(getString(R.string.fontstyle))));
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLineSpace() {
        try {
        RecyclerView linespacerecycler = findViewById(R.id.linespacerecycler);
        linespacerecycler.setAdapter(new SettingsAdapter(this, 2));
        linespacerecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFontFace() {
        try {
        RecyclerView fontfacerecycler = findViewById(R.id.fontfacerecycler);
        fontfacerecycler.setAdapter(new SettingsAdapter(this, 5));
        fontfacerecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTextSize() {
        try {
        final RecyclerView textsizerecycler = findViewById(R.id.textsizerecycler);
        textsizerecycler.setAdapter(new SettingsAdapter(this, 1));
        textsizerecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textsizerecycler.post(new Runnable() {
            @Override
            public void run() {
                // positions start at text size 12
                textsizerecycler.scrollToPosition(preferences.getInt("TextSize", Integer.parseInt(getString(R.string.textsize))) - 12);
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoPrivacyPolicy(View v) {
        try {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moreApp(View view) {
        try {
            try {
                // Tries the store app's publisher search first. If no app handles the market
                // scheme, the same search opens as a web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.developer_name))));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.developer_name))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void feedback(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mailid)});
            // The subject is "Feedback::" plus the app name and a fixed suffix. The body starts
            // with blank lines for the user, then the device details.
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback::" + getString(R.string.app_name) + "-3.0");
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n\nDetails:" + getBasicDetail());
            // message/rfc822 narrows the handlers to email apps.
            intent.setType("message/rfc822");
            try {
                // prefer the Gmail app when it is installed
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                    if (resolveInfo.activityInfo.packageName.endsWith(".gm") || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        break;
                    }
                }
            } catch (Exception e) {
            }
            startActivity(Intent.createChooser(intent, "Email via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-line device summary for feedback mail. For example, manufacturer "zeta", model
     * "z5", brand "zeta", release "13" and API 33 give "Zeta z5, zeta (13), API-33". If the model
     * string already starts with the manufacturer (case-sensitive), only the model string is
     * capitalized. Any exception yields an empty string.
     */
    private String getBasicDetail() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL + ", " + Build.BRAND + " (" + Build.VERSION.RELEASE + "), API-" + Build.VERSION.SDK_INT;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uppercases only the first character. Null or empty input gives "", and text already starting
     * with an uppercase letter is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void rateApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=com.fenrevan.tc");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the store page only when some activity can handle the market link; otherwise
            // the tap does nothing.
            if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                startActivity(goToMarket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareApp(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // Same share text as MainActivity's shareApp.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "com.fenrevan.tc");
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            intent.putExtra("SettingsChanged", settingsChanged);
            // Result code 21 matches the request code MainActivity used, and it is returned
            // whether or not anything changed.
            setResult(21, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout click handler for the on-screen back button, routed to the same exit path.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }
}
