/*
 * Checks the settings screen and the favourites screen. Settings is opened from home for request
 * 21, and each picker is a list of rows. A tap stores the row's value in the Settings preferences
 * and moves the circle highlight. On leaving, the screen reports the SettingsChanged flag in its
 * result, which is false after a theme-only change. Favourites shows every marked entry, styled
 * like the reading pages with speaker colours and the stored text size. A title tapped in its
 * drawer highlights that entry's background for no more than half a second.
 */
package com.fenrevan.tc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.tc.activity.FavoriteActivity;
import com.fenrevan.tc.activity.MainActivity;
import com.fenrevan.tc.activity.PrivacyPolicyActivity;
import com.fenrevan.tc.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndFavoritesTest extends AppTest {

    /**
     * The five pickers, in the order the tests count their rows: text size, line space, text
     * style, theme and font face.
     */
    private static final int[] PICKERS = {R.id.textsizerecycler, R.id.linespacerecycler, R.id.textstylerecycler,
            R.id.themerecycler, R.id.fontfacerecycler};

    /** Settings as home opens them, for request 21. */
    private static ActivityController<SettingsActivity> openSettings() {
        MainActivity home = home();
        tap(home, "Settings");
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Clears home's queue so a later look at home's started intents does not meet this one.
        shadowOf(home).clearNextStartedActivities();
        return controller(SettingsActivity.class, intent);
    }

    private static TextView row(Activity settings, int picker, int row) {
        RecyclerView list = settings.findViewById(picker);
        // Returns the title TextView of a row that is laid out. Tests click its parent, which is
        // the row's item view.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.title);
    }

    /** The rows of a picker that show the highlight. */
    private static String highlighted(Activity settings, int picker) {
        StringBuilder rows = new StringBuilder();
        RecyclerView list = settings.findViewById(picker);
        // Only rows that are laid out are children, so a highlight on a row scrolled off screen
        // would not show up here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Drawable background = child.findViewById(R.id.title).getBackground();
            // A row counts as chosen when its title's background was made from shape_circle. The
            // positions are joined, so "4" means row 4 alone and "" means none.
            if (background != null && shadowOf(background).getCreatedFromResId() == R.drawable.shape_circle) {
                rows.append(list.getChildAdapterPosition(child));
            }
        }
        return rows.toString();
    }

    @Test
    public void pickersStoreTheChoiceMoveTheHighlightAndReportTheChange() {
        SettingsActivity settings = openSettings().get();
        int[] rows = new int[PICKERS.length];
        for (int i = 0; i < PICKERS.length; i++) {
            rows[i] = ((RecyclerView) settings.findViewById(PICKERS[i])).getAdapter().getItemCount();
        }
        // Row counts: 11 text sizes, 6 line spacings, one per font in SingleTon.styles, one per
        // colour in SingleTon.themes, and 4 font faces.
        assertArrayEquals(new int[]{11, 6, SingleTon.styles.length, SingleTon.themes.length, 4}, rows);
        // With no stored settings, the defaults are highlighted: text size row 4, line space row
        // 1, and row 0 in the other pickers.
        assertEquals("4", highlighted(settings, R.id.textsizerecycler));
        assertEquals("1", highlighted(settings, R.id.linespacerecycler));
        for (int picker : new int[]{R.id.textstylerecycler, R.id.themerecycler, R.id.fontfacerecycler}) {
            assertEquals("0", highlighted(settings, picker));
        }
        assertEquals("1.6", row(settings, R.id.linespacerecycler, 3).getText().toString());
        assertEquals("B & I", row(settings, R.id.fontfacerecycler, 3).getText().toString());

        // Each tap stores the row's value, which is not always its index. Text size row 2 stores
        // 14 and line space row 3 stores the 1.6 it shows, while text style row 2 and font face
        // row 3 store their indexes 2 and 3.
        click((View) row(settings, R.id.textsizerecycler, 2).getParent());
        click((View) row(settings, R.id.linespacerecycler, 3).getParent());
        click((View) row(settings, R.id.textstylerecycler, 2).getParent());
        click((View) row(settings, R.id.fontfacerecycler, 3).getParent());
        assertEquals(14, settings().getInt("TextSize", 0));
        assertEquals(1.6f, settings().getFloat("LineSpace", 0), 0.0001);
        assertEquals(2, settings().getInt("FontStyle", 0));
        assertEquals(3, settings().getInt("FontFace", 0));
        assertEquals("2", highlighted(settings, R.id.textsizerecycler));
        assertEquals("3", highlighted(settings, R.id.linespacerecycler));
        assertEquals("2", highlighted(settings, R.id.textstylerecycler));
        assertEquals("3", highlighted(settings, R.id.fontfacerecycler));

        // Back finishes with result code 21, the request code and not RESULT_OK, and with
        // SettingsChanged true after these changes.
        tap(settings, "Back");
        assertTrue(settings.isFinishing());
        assertEquals(21, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("SettingsChanged", false));
    }

    @Test
    public void themeTapShowsTheNewThemeAtOnce() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        // A theme tap stores index 1 and rebuilds the settings screen at once, in green, with the
        // highlight on row 1.
        click((View) row(settings, R.id.themerecycler, 1).getParent());
        idle();
        assertEquals(1, settings().getInt("Theme", 0));
        SettingsActivity rethemed = controller.get();
        assertNotSame(settings, rethemed);
        assertEquals(rethemed.getColor(R.color.green), primaryColour(rethemed));
        assertEquals("1", highlighted(rethemed, R.id.themerecycler));
        // After only a theme change, the result reports SettingsChanged false. Openers notice the
        // new theme through the stored index, not through this flag.
        rethemed.onBackPressed();
        assertEquals(21, shadowOf(rethemed).getResultCode());
        assertFalse(shadowOf(rethemed).getResultIntent().getBooleanExtra("SettingsChanged", true));
    }

    /** An app on the device that views addresses of the given scheme: a browser, a store. */
    private static void installViewerOf(String scheme) throws Exception {
        // The component only has to exist for intent resolution; naming its package after the
        // scheme keeps each fake viewer distinct.
        ComponentName viewer = new ComponentName(scheme, "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity are resolved
        // with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void buttonsOpenPolicyStoreMailAndShare() throws Exception {
        SettingsActivity settings = openSettings().get();
        tap(settings, "Privacy Policy");
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // checkActivities(true) makes Robolectric refuse starts that no installed activity can
        // handle, so the store buttons behave as on a device with or without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installViewerOf("http");
        // With only a browser installed, More Apps falls back to the web address of the
        // developer's store page, and Rate starts nothing.
        tap(settings, "More Apps");
        assertEquals("http://play.google.com/store/apps/developer?id=" + settings.getString(R.string.developer_name),
                shadowOf(settings).getNextStartedActivity().getDataString());

        tap(settings, "Rate");
        assertNull(shadowOf(settings).getNextStartedActivity());
        installViewerOf("market");
        // Once a market viewer exists, both buttons use market addresses instead.
        tap(settings, "More Apps");
        assertEquals("market://search?q=pub:" + settings.getString(R.string.developer_name),
                shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "Rate");
        assertEquals("market://details?id=com.fenrevan.tc", shadowOf(settings).getNextStartedActivity().getDataString());
        // Turned off again so the feedback and share choosers below can start without a matching
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        tap(settings, "Feedback");
        // Feedback starts a chooser around a mail intent to the mailid address, with the app name
        // and "-3.0" in the subject. The body is three newlines, then "Details:", a capitalised
        // device description and ", API-" followed by digits.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{settings.getString(R.string.mailid)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback::" + settings.getString(R.string.app_name) + "-3.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)\n\n\nDetails:[A-Z].*, API-\\d+"));

        tap(settings, "Share App");
        Intent shared = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.share_text) + "com.fenrevan.tc", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesListMarkedEntriesStyledAndHighlightTheChosenOne() throws Exception {
        // TextSize is stored before home starts, so favourites renders its entries at 20sp.
        settings().edit().putInt("TextSize", 20).apply();
        MainActivity home = home();
        DbHelper db = DbHelper.getInstance(home);
        // Marks the third entry of the first category and the first entry of the second;
        // favourites lists them in that order.
        db.setFavorite(db.getJokes("ஆசிரியர் மாணவன்").get(2));
        db.setFavorite(db.getJokes("கணவன் மனைவி").get(0));
        tap(home, "Favourites");
        FavoriteActivity favorites = (FavoriteActivity) follow(home);

        RecyclerView list = favorites.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.joke);
        assertTrue(first.getText().toString().startsWith("ஆசிரியர் : தண்ணீரின்"));
        assertEquals(Arrays.asList(0x77088A), colours(first.getText(), "ஆசிரியர்"));
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, favorites.getResources().getDisplayMetrics()),
                first.getTextSize(), 0.01);

        DrawerLayout drawer = favorites.findViewById(R.id.drawer_layout);
        ListView titles = favorites.findViewById(R.id.listview);
        tap(favorites, "List");
        settle(favorites);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((EditText) favorites.findViewById(R.id.edittext)).setText("மனைவி");
        assertEquals(1, titles.getAdapter().getCount());
        // Tapping it paints that entry's background with highlightbackground, and within 500 ms
        // the background is reset to colour 0.
        click(titles.getAdapter().getView(0, null, titles));
        View chosen = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.joke);
        assertEquals(favorites.getColor(R.color.highlightbackground), ((ColorDrawable) chosen.getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ((ColorDrawable) chosen.getBackground()).getColor());
        settle(favorites);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        tap(favorites, "List");
        settle(favorites);
        // Back with the drawer open only closes the drawer; the Back button then finishes with
        // RESULT_OK.
        favorites.onBackPressed();
        settle(favorites);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(favorites.isFinishing());
        tap(favorites, "Back");
        assertTrue(favorites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
    }

    @Test
    public void favouritesStyleOddEntriesAndTheHighlightOutlivesAScrollAway() throws Exception {
        MainActivity home = home();
        DbHelper db = DbHelper.getInstance(home);
        // Marks every entry of every category, 3 + 3 + 3 + 2 = 11, so the two entries added under
        // a new category land at positions 11 and 12.
        for (String category : db.getCategories()) for (String joke : db.getJokes(category)) db.setFavorite(joke);
        addEntries(home, "சோதனை", 1);
        tap(home, "Favourites");
        FavoriteActivity favorites = (FavoriteActivity) follow(home);
        RecyclerView list = favorites.findViewById(R.id.recyclerview);
        ListView titles = favorites.findViewById(R.id.listview);
        tap(favorites, "List");
        settle(favorites);
        // Title 0 highlights the first entry, as in the test above.
        click(titles.getAdapter().getView(0, null, titles));
        View chosen = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.joke);
        assertEquals(favorites.getColor(R.color.highlightbackground), ((ColorDrawable) chosen.getBackground()).getColor());

        // Scrolls to the end; 20 ms of looper time lets the list bind the last two rows.
        list.scrollToPosition(12);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TextView many = list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.joke);
        // Favourites colour speakers as reading does: the fifth keeps its own colour, and the
        // bracketed sixth shares the first speaker's colour.
        assertEquals(Arrays.asList(0x190FA7), colours(many.getText(), "உ"));
        assertEquals(Arrays.asList(0x77088A), colours(many.getText(), "ஊ (2)"));
        TextView titleOnly = list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.joke);
        // An entry made of only a title shows just the title.
        assertEquals("முற்றும்", titleOnly.getText().toString().trim());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Entry 0 is no longer laid out, but its view's background was still reset once the 500 ms
        // had passed.
        assertNull(list.findViewHolderForAdapterPosition(0));
        assertEquals(0, ((ColorDrawable) chosen.getBackground()).getColor());
    }
}
