package com.fenrevan.tc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;

import com.fenrevan.tc.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import biz.source_code.base64Coder.Base64Coder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as a fresh install of the app would run: no stored settings, no database yet,
 * and DbHelper not yet made in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final File DATABASE = new File("/data/data/com.fenrevan.tc/databases/jokes.db");

    @Before
    public void freshInstall() throws Exception {
        newProcess();
        DATABASE.delete();
    }

    /** What a new start of the app forgets: the DbHelper made by the last one. */
    protected static void newProcess() throws Exception {
        Field helper = DbHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) ((DbHelper) helper.get(null)).close();
        helper.set(null, null);
        Field name = DbHelper.class.getDeclaredField("DATABASE_NAME");
        name.setAccessible(true);
        name.set(null, "jokes.db");
    }

    /** Six speakers, one with brackets in the name, under a title. */
    protected static final String SIX_SPEAKERS = "ஆறு பேர்###<br><br>அ: ஒன்று<br><br>ஆ: இரண்டு<br><br>இ: மூன்று<br><br>ஈ: நான்கு<br><br>உ: ஐந்து<br><br>ஊ (2): ஆறு";
    /** A title with nothing after it. */
    protected static final String TITLE_ONLY = "முற்றும்###<br><br>";

    /** Adds both entries above to the database, stored as the app stores its own. */
    protected static void addEntries(Context context, String category, int favourite) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        for (String joke : new String[]{SIX_SPEAKERS, TITLE_ONLY}) {
            ContentValues row = new ContentValues();
            row.put("category", Base64Coder.encodeString(category));
            row.put("jokes", Base64Coder.encodeString(joke));
            row.put("isFavorite", favourite);
            db.insert("jokes", null, row);
        }
    }

    /** The colours of the spans over the first place the word shows. */
    protected static List<Integer> colours(CharSequence text, String word) {
        List<Integer> found = new ArrayList<>();
        int at = text.toString().indexOf(word);
        for (ForegroundColorSpan span : ((Spanned) text).getSpans(at, at + word.length(), ForegroundColorSpan.class)) {
            found.add(span.getForegroundColor() & 0xFFFFFF);
        }
        return found;
    }

    protected static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Activity.MODE_PRIVATE);
    }

    /** Home, as the gate opens it once the EULA was agreed. */
    protected static MainActivity home() {
        return homeController().get();
    }

    protected static ActivityController<MainActivity> homeController() {
        settings().edit().putBoolean("DisplayAgreement", false).apply();
        return controller(MainActivity.class, new Intent());
    }

    protected static int primaryColour(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations run to their end: drawers move as the screen is drawn, frame by frame. */
    protected static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps the button that shows the given word, through the handler its layout names. */
    protected static void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }
}
