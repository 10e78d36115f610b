/*
 * Launches the activity named by this package's launch intent, as a device launcher would, and
 * prints its class name and the text of its visible views to standard output. print() walks the
 * view tree depth first. Hidden views are skipped together with their children, web views print
 * their loaded page as text, text views print their text, and other view groups are walked into.
 */
package com.fenrevan.tc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not part of the test run): launches the activity that the
 * manifest marks MAIN/LAUNCHER, as the device's launcher does, and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        // WebView is a ViewGroup, so it has to be checked first; otherwise its children would be
        // walked and its page would never be printed.
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // HTML given to loadDataWithBaseURL is turned into text: style blocks without inner
            // tags are removed, each <br> becomes a newline and the remaining tags are stripped. A
            // page loaded by URL prints only the URL.
            System.out.println(data != null ? data.data.replaceAll("<style[^<]*</style>", "")
                    .replaceAll("<br>", "\n").replaceAll("<[^>]*>", "").trim() : url);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
