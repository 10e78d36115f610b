/*
 * Home screen: applies the saved theme, lists content through MainAdapter in a vertical
 * RecyclerView, and loads a banner ad. Its buttons open settings, favorites or a share chooser.
 * The theme index read at creation is kept in curtheme. When SettingsActivity returns under
 * request code 21, a changed saved theme is detected and SingleTon.changeTheme is called.
 */
package com.fenrevan.tc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenrevan.tc.DbHelper;
import com.fenrevan.tc.R;
import com.fenrevan.tc.SingleTon;
import com.fenrevan.tc.adapter.MainAdapter;

public class MainActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * The theme index this activity was created with, compared against the saved value after
     * settings returns.
     */
    private int curtheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // The saved "Theme" index falls back to the integer in the theme string resource, and it
        // selects an entry of SingleTon.Themes.
        curtheme = preferences.getInt("Theme", Integer.parseInt(getString(R.string.theme)));
        // setTheme must come before super.onCreate and setContentView, or the views are inflated
        // with the manifest theme.
        setTheme(SingleTon.Themes[curtheme]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), "font_4.ttf"), Typeface.BOLD);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MainAdapter(this));
        // The ad container is made visible before loading. The load is wrapped in a Throwable
        // catch so an ad failure does not stop the screen from opening.
        findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(adRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void gotoSettings(View view) {
        // Request code 21 is what onActivityResult checks; SettingsActivity also returns 21 as its
        // result code, but that is not examined here.
        startActivityForResult(new Intent(this, SettingsActivity.class), 21);
    }

    public void shareApp(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // The share text resource with the package name appended.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "com.fenrevan.tc");
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoFavorites(View v) {
        // With no favorites stored, a short toast is shown instead of opening the favorites
        // screen.
        if (DbHelper.getInstance(this).hasFavorites()) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else {
            Toast.makeText(this, "பிடித்தவை சேர்க்கப்படவில்லை", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // Only the theme is compared; resultCode and the returned extras are not read.
            // Example: created with theme 0, the user picks 2 in settings, newtheme is 2 and
            // differs, so the theme change runs.
            if (requestCode == 21) {
                int newtheme = preferences.getInt("Theme", Integer.parseInt(getString(R.string.theme)));
                if (curtheme != newtheme) {
                    SingleTon.changeTheme(this);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
