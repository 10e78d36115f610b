/*
 * Checks the gate that the launch intent opens on a fresh install. It shows the EULA, will not
 * pass until its box is ticked, stores the agreement, and on later launches hands off to home at
 * once. launch() also pins that the manifest's launcher activity is LicenseAgreementActivity.
 */
package com.fenrevan.tc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.fenrevan.tc.activity.LicenseAgreementActivity;
import com.fenrevan.tc.activity.MainActivity;
import com.fenrevan.tc.activity.PrivacyPolicyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LicenseAgreementTest extends AppTest {

    /** The gate as the launcher starts it: the activity marked MAIN/LAUNCHER in the manifest. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LicenseAgreementActivity.class.getName(), intent.getComponent().getClassName());
        return start(LicenseAgreementActivity.class, intent);
    }

    @Test
    public void agreeingOnceOpensHomeAndLaterStartsSkipTheGate() throws Exception {
        Activity gate = launch();
        assertTrue(shadowOf((WebView) gate.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains(gate.getString(R.string.eula)));

        // Without the box ticked, the button only shows a toast; the gate stays open and starts
        // nothing.
        click(gate.findViewById(R.id.button));
        assertEquals("Please agree our LICENSE AGREEMENT (EULA)", ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());

        ((CheckBox) gate.findViewById(R.id.checkBox)).setChecked(true);
        click(gate.findViewById(R.id.button));
        // Agreeing stores DisplayAgreement as false, the same flag home() sets itself, then
        // finishes the gate and starts home.
        assertFalse(settings().getBoolean("DisplayAgreement", true));
        assertTrue(gate.isFinishing());
        assertTrue(follow(gate) instanceof MainActivity);

        // A later launch finishes the gate straight away and forwards to home.
        Activity later = launch();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOfTheEulaOpensThePolicyScreen() throws Exception {
        Activity gate = launch();
        WebView webView = gate.findViewById(R.id.webView);
        // The EULA's web client lets other addresses load in the web view and starts nothing for
        // them. It takes over the privacy policy address instead and opens PrivacyPolicyActivity,
        // which loads the privacypolicy string and finishes on Back.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://policies.google.com/privacy"));

        Activity policy = follow(gate);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        assertEquals(policy.getString(R.string.privacypolicy),
                shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(policy, "Back");
        assertTrue(policy.isFinishing());
    }
}
