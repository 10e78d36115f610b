package com.fenrevan.tc;

import android.app.Activity;

/**
 * Shared look of every screen. The stored Theme is an index into Themes (the style each screen
 * sets) and themes (its colour on the settings cards); FontStyle is an index into styles, the font
 * assets, where "" is the default font.
 */
public class SingleTon {

    public static final int[] Themes = {R.style.ThemePurple, R.style.ThemeGreen, R.style.ThemeBlue,
            R.style.ThemeRed};

    public static final int[] themes = {R.color.purple, R.color.green, R.color.blue, R.color.red};

    public static final String[] styles = {"", "font_2.ttf", "font_3.ttf", "font_4.ttf"};

    /**
     * Rebuilds the screen in place, so it is drawn in the stored theme and a result it owes still
     * reaches its opener.
     */
    public static void changeTheme(Activity activity) {
        activity.recreate();
    }

    /**
     * Rebuilds the reading screen on the given category.
     */
    public static void changeTheme(Activity activity, String category) {
        activity.getIntent().putExtra("Category", category);
        changeTheme(activity);
    }
}
