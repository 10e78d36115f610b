/*
 * Drives the home and reading screens as a user would, on the database the app creates on a fresh
 * install, which already holds four categories, and checks what they show and store. Each test
 * reaches a ContentActivity through reading(), which taps a home row and starts the activity from
 * the intent home asked to start for request 21, so the screen runs with that intent's extras.
 * Pages are read back through page(). A newProcess() call between two openings shows what survives
 * a restart: the database file and the Settings preferences, but not the DbHelper instance.
 */
package com.fenrevan.tc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenrevan.tc.activity.ContentActivity;
import com.fenrevan.tc.activity.FavoriteActivity;
import com.fenrevan.tc.activity.MainActivity;
import com.fenrevan.tc.activity.SettingsActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndReadingTest extends AppTest {

    /**
     * Category names in home's row order. The index of a name is the row a test taps, so
     * CATEGORIES.get(1) is what reading(home, 1) opens.
     */
    private static final List<String> CATEGORIES = Arrays.asList("ஆசிரியர் மாணவன்", "கணவன் மனைவி", "மருத்துவர்", "சிறு கதைகள்");

    private static ContentActivity read(MainActivity home, int row) {
        return reading(home, row).get();
    }

    /** Opens a category from the home screen, as a tap on its row does. */
    private static ActivityController<ContentActivity> reading(MainActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // The row must already be laid out, because findViewHolderForAdapterPosition gives null
        // otherwise and this line then fails.
        click(list.findViewHolderForAdapterPosition(row).itemView);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // Home opens reading for a result with request code 21, the same code it uses for
        // settings. The test fails here if reading was started plainly.
        assertEquals(21, opened.requestCode);
        // Clears home's queue of started intents, so later getNextStartedActivity checks in the
        // same test see only what starts after this.
        shadowOf(home).clearNextStartedActivities();
        // controller() runs the full lifecycle and idles the looper, so the pager and counter are
        // filled in before the caller looks.
        return controller(ContentActivity.class, opened.intent);
    }

    private static ViewPager pager(Activity reading) {
        return reading.findViewById(R.id.viewpager);
    }

    private static String counter(Activity reading) {
        return ((TextView) reading.findViewById(R.id.jokeno)).getText().toString();
    }

    private static CharSequence page(Activity reading) {
        ViewPager pager = pager(reading);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A ViewPager keeps several pages as children in no set order and lays page n out at n
            // times its width, so the shown page is found by its position. With current item 2 and
            // width 480, it is the child whose left edge is at 960.
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) return ((TextView) child.findViewById(R.id.joke)).getText();
        }
        // Fails the test when no child sits at the current item's offset, for example before
        // layout has run.
        throw new AssertionError("no page shown");
    }

    @Test
    public void homeListsTheCategoriesAndOpensFavouritesSettingsAndShare() {
        MainActivity home = home();
        // Opening home is enough for the database file to exist on a fresh install.
        assertTrue(DATABASE.exists());
        RecyclerView list = home.findViewById(R.id.recyclerview);
        assertEquals(CATEGORIES.size(), list.getAdapter().getItemCount());
        for (int row = 0; row < CATEGORIES.size(); row++) {
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            assertEquals(CATEGORIES.get(row), ((TextView) item.findViewById(R.id.title)).getText().toString());
            // Row icons are expected at consecutive drawable ids starting from image1, so row 2
            // shows image1 + 2.
            assertEquals(R.drawable.image1 + row, shadowOf(((ImageView) item.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        // The category name travels to the reading screen as the "Category" extra.
        assertEquals(CATEGORIES.get(1), read(home, 1).getIntent().getStringExtra("Category"));

        // With no favourites yet, home shows a toast and starts nothing. Marking one entry through
        // DbHelper is enough for the next tap to open FavoriteActivity.
        tap(home, "Favourites");
        assertEquals("பிடித்தவை சேர்க்கப்படவில்லை", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        DbHelper.getInstance(home).setFavorite(DbHelper.getInstance(home).getJokes(CATEGORIES.get(0)).get(0));
        tap(home, "Favourites");
        assertEquals(FavoriteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(home, "Share");
        // Share starts a chooser whose EXTRA_INTENT carries the text: the share_text string
        // followed by the package name.
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_text) + "com.fenrevan.tc", shared.getStringExtra(Intent.EXTRA_TEXT));

        tap(home, "Settings");
        // Settings, like reading, is started for result 21, which is the code the result tests
        // below feed back.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(21, settings.requestCode);
    }

    @Test
    public void homeRethemesOnlyWhenSettingsStoredANewTheme() {
        ActivityController<MainActivity> controller = homeController();
        MainActivity home = controller.get();
        tap(home, "Settings");
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        // A result with no theme change leaves home in place, so the controller still holds the
        // same instance.
        shadowOf(home).receiveResult(settings, 21, new Intent());
        assertTrue(home == controller.get());

        tap(home, "Settings");
        settings = shadowOf(home).getNextStartedActivityForResult().intent;
        // Storing a new theme index before the result makes home rebuild itself. Index 2 picks the
        // blue entry of SingleTon.themes, and the rebuilt screen's colorPrimary must match it.
        settings().edit().putInt("Theme", 2).apply();
        shadowOf(home).receiveResult(settings, 21, new Intent());
        // Runs anything the result posted to the main looper before the controller is read.
        idle();
        assertNotSame(home, controller.get());
        assertEquals(home.getColor(R.color.blue), primaryColour(controller.get()));
    }

    @Test
    public void readingPagesCountsAndRemembersThePage() throws Exception {
        // Category 0 holds three entries, so the counter reads "#n/3", with n one above the pager
        // index.
        ContentActivity reading = read(home(), 0);
        assertEquals(CATEGORIES.get(0), ((TextView) reading.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("#1/3", counter(reading));

        pager(reading).setCurrentItem(2);
        idle();
        assertEquals("#3/3", counter(reading));
        // Turning the page stores its index under the category name in the Settings preferences,
        // so page 3 is stored as 2.
        assertEquals(2, settings().getInt(CATEGORIES.get(0), 0));
        // Leading and trailing blank lines are cut, and each speaker keeps one colour.
        String text = page(reading).toString();
        assertTrue(text, text.startsWith("ஆசிரியர் : தண்ணீரின்"));
        assertTrue(text, text.endsWith("சொன்னீங்க!"));

        // Back finishes reading with RESULT_OK for home's request.
        reading.onBackPressed();
        assertTrue(reading.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reading).getResultCode());

        // Drops the DbHelper as a restart would. The stored index 2 then brings the pager straight
        // back to the third page and the counter to "#3/3".
        newProcess();
        ContentActivity again = read(home(), 0);
        assertEquals(2, pager(again).getCurrentItem());
        assertEquals("#3/3", counter(again));
    }

    @Test
    public void styleColoursSpeakersInOrderAndCentresTitles() {
        MainActivity home = home();
        // Two extra entries go to category 3, which then has four, with the added ones at pages 2
        // and 3.
        addEntries(home, CATEGORIES.get(3), 0);
        ContentActivity reading = read(home, 1);
        CharSequence dialogue = page(reading);
        // Dialogue lines are shown as "speaker : text", one speaker per line.
        assertEquals("மனைவி : நான் சமைச்சது எப்படி இருக்கு?", dialogue.toString().split("\n")[0]);
        // Each speaker's name is covered by a single colour span, and the two speakers here get
        // different colours.
        assertEquals(Arrays.asList(0x77088A), colours(dialogue, "மனைவி"));
        assertEquals(Arrays.asList(0x05810A), colours(dialogue, "கணவன்"));

        pager(reading).setCurrentItem(2);
        idle();
        CharSequence titled = page(reading);
        // A "###" after a title is dropped, and the title gets its own line and colour.
        assertTrue(titled.toString(), titled.toString().startsWith("மறதி\n"));
        assertFalse(titled.toString().contains("###"));
        assertEquals(Arrays.asList(0x978408), colours(titled, "மறதி"));

        reading = read(home, 3);
        pager(reading).setCurrentItem(2);
        idle();
        CharSequence many = page(reading);
        // In the six-speaker entry the fifth speaker keeps its own colour. The sixth, whose name
        // holds brackets, is coloured as a whole, with the colour the first speaker of the
        // dialogue page above got.
        assertEquals(Arrays.asList(0x190FA7), colours(many, "உ"));
        assertEquals(Arrays.asList(0x77088A), colours(many, "ஊ (2)"));
        pager(reading).setCurrentItem(3);
        idle();
        // An entry made of only a title shows the title alone.
        assertEquals("முற்றும்", page(reading).toString().trim());
    }

    @Test
    public void starTogglesTheFavouriteAndItOutlivesTheApp() throws Exception {
        ContentActivity reading = read(home(), 2);
        ImageView star = reading.findViewById(R.id.favorite);
        // The first entry of category 2 is the one the reading screen opens on.
        String joke = DbHelper.getInstance(reading).getJokes(CATEGORIES.get(2)).get(0);
        assertEquals(R.drawable.icon_unfavorite, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Clicking the star flips both its picture and the entry's favourite row in the database.
        click(star);
        assertEquals(R.drawable.icon_favorites, shadowOf(star.getDrawable()).getCreatedFromResId());
        // After newProcess the DbHelper is rebuilt from the file, so the favourite must have been
        // written to the database and not only kept in memory.
        newProcess();
        assertTrue(DbHelper.getInstance(reading).isFavorite(joke));
        assertEquals(Arrays.asList(joke), DbHelper.getInstance(reading).getFavorites());

        ContentActivity again = read(home(), 2);
        star = again.findViewById(R.id.favorite);
        assertEquals(R.drawable.icon_favorites, shadowOf(star.getDrawable()).getCreatedFromResId());
        click(star);
        assertEquals(R.drawable.icon_unfavorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Unmarking the only favourite leaves none at all.
        assertFalse(DbHelper.getInstance(again).hasFavorites());
    }

    @Test
    public void goToDialogChecksTheNumber() {
        ContentActivity reading = read(home(), 0);
        // Tapping the counter opens the go-to dialog.
        click(reading.findViewById(R.id.jokeno));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.editText);
        TextInputLayout layout = dialog.findViewById(R.id.input_layout);

        // An empty field is refused with its own error message.
        click(dialog.findViewById(R.id.save));
        assertEquals("எண் இல்லை", layout.getError().toString());
        // "0" and "4" fall outside 1 to 3 for this three-entry category, and "99999999999" is
        // larger than an int can hold. Each still gets the same range error, and the dialog stays
        // open.
        for (String wrong : new String[]{"0", "4", "99999999999"}) {
            number.setText(wrong);
            click(dialog.findViewById(R.id.save));
            assertEquals("எண் 1 முதல் 3 வரை இருக்க வேண்டும்", layout.getError().toString());
            assertTrue(dialog.isShowing());
        }
        number.setText("3");
        // The number is one-based: entering 3 moves the pager to index 2 and closes the dialog.
        click(dialog.findViewById(R.id.save));
        assertFalse(dialog.isShowing());
        assertEquals(2, pager(reading).getCurrentItem());
        assertEquals("#3/3", counter(reading));
    }

    @Test
    public void drawerFiltersTitlesJumpsAndClosesBeforeBack() {
        ContentActivity reading = read(home(), 1);
        DrawerLayout drawer = reading.findViewById(R.id.drawer_layout);
        ListView titles = reading.findViewById(R.id.listview);
        EditText filter = reading.findViewById(R.id.edittext);
        // "List" opens the drawer from the start edge. settle() lets the slide run to its end
        // before isDrawerOpen is asked.
        tap(reading, "List");
        settle(reading);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(3, titles.getAdapter().getCount());
        // The title list has one row per entry, in page order, and row 2 is the entry with a
        // title.
        TextView first = (TextView) titles.getAdapter().getView(2, null, titles);
        assertEquals("மறதி", first.getText().toString());

        // Filter text narrows the titles as it is typed. The name matches two entries, an absent
        // word matches none, and clearing the field restores all three.
        filter.setText("கணவன்");
        assertEquals(2, titles.getAdapter().getCount());
        filter.setText("இல்லாதது");
        assertEquals(0, titles.getAdapter().getCount());
        filter.setText("");
        assertEquals(3, titles.getAdapter().getCount());

        // Back while the drawer is open closes the drawer and leaves reading running.
        reading.onBackPressed();
        settle(reading);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(reading.isFinishing());

        tap(reading, "List");
        settle(reading);
        // Tapping a title jumps the pager to its entry and closes the drawer.
        click(titles.getAdapter().getView(2, null, titles));
        settle(reading);
        assertEquals(2, pager(reading).getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void categoryDialogSwitchesInPlaceAndShareSendsPlainText() {
        ContentActivity reading = read(home(), 0);
        tap(reading, "Categories");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        // Lets the dialog's list lay out, so its rows have view holders to click.
        idle();
        // Picking a category switches the open screen instead of starting a new one. The dialog
        // closes, and the toolbar, counter and title list follow category 3, which has two
        // entries.
        click(list.findViewHolderForAdapterPosition(3).itemView);
        assertFalse(dialog.isShowing());
        assertEquals(CATEGORIES.get(3), ((TextView) reading.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("#1/2", counter(reading));
        assertEquals(2, ((ListView) reading.findViewById(R.id.listview)).getAdapter().getCount());

        tap(reading, "Share");
        Intent shared = shadowOf(reading).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the current entry as plain text, with the title and body separated by
        // newlines instead of markup.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("புத்திசாலி காகம்\n\n\n\nபானையில்"));
    }

    @Test
    public void backFromSettingsRedrawsPagesAndRethemesOnTheShownCategory() {
        ActivityController<ContentActivity> controller = reading(home(), 0);
        ContentActivity reading = controller.get();
        // Switches to category 2 in place, so the shown category no longer matches the one in the
        // starting intent.
        reading.openCategory(CATEGORIES.get(2));
        tap(reading, "Settings");
        ShadowActivity.IntentForResult settings = shadowOf(reading).getNextStartedActivityForResult();
        assertEquals(21, settings.requestCode);

        // SettingsChanged true, with text size 22 and font face 1 stored, makes reading restyle
        // its pages without a rebuild. The shown page must then measure 22sp and be bold.
        settings().edit().putInt("TextSize", 22).putInt("FontFace", 1).apply();
        shadowOf(reading).receiveResult(settings.intent, 21, new Intent().putExtra("SettingsChanged", true));
        idle();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, reading.getResources().getDisplayMetrics());
        TextView shown = (TextView) pager(reading).getChildAt(0).findViewById(R.id.joke);
        assertEquals(px, shown.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, shown.getTypeface().getStyle());

        tap(reading, "Settings");
        settings = shadowOf(reading).getNextStartedActivityForResult();
        // With SettingsChanged false but a new stored theme, reading is rebuilt in red. It must
        // reopen on category 2, the one shown, and not on category 0 from the intent it was first
        // started with.
        settings().edit().putInt("Theme", 3).apply();
        shadowOf(reading).receiveResult(settings.intent, 21, new Intent().putExtra("SettingsChanged", false));
        idle();
        ContentActivity rethemed = controller.get();
        assertNotSame(reading, rethemed);
        assertEquals(reading.getColor(R.color.red), primaryColour(rethemed));
        assertEquals(CATEGORIES.get(2), ((TextView) rethemed.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
