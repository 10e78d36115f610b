/*
 * Shows the jokes of one category as swipeable pages and keeps the "Settings" preferences in step
 * with what the reader does there. On create it applies the stored theme, then initActivity builds
 * the pager, page counter and favourite icon, and initDrawer fills the drawer list and its search
 * filter. The page index is saved under the category's name as a preferences key, so a category
 * reopens where it was left. openCategory(String) swaps the category and runs both init methods
 * again. ContentAdapter turns each joke into styled HTML through applyStyle.
 */
package com.fenrevan.tc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenrevan.tc.DbHelper;
import com.fenrevan.tc.R;
import com.fenrevan.tc.SingleTon;
import com.fenrevan.tc.adapter.CategoryAdapter;
import com.fenrevan.tc.adapter.MainAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentActivity extends AppCompatActivity {
    private DbHelper dbHelper ;
    private String curcategory ;
    private ViewPager viewPager ;
    private TextView jokeno ;
    private ContentAdapter adapter ;
    private SharedPreferences preferences ;
    private int curtheme ;
    private AlertDialog dialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate because setTheme has to run before any view
        // is created; curtheme is kept so onActivityResult can tell whether the settings screen
        // changed the theme.
        preferences = getSharedPreferences("Settings",Context.MODE_PRIVATE) ;
        curtheme = preferences.getInt("Theme",Integer.parseInt(getString(R.string.theme))) ;
        setTheme(SingleTon.Themes[curtheme]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        dbHelper = DbHelper.getInstance(this);
        // The "Category" extra sets the pager's jokes, the toolbar title and the preferences key
        // that holds the saved page.
        curcategory = getIntent().getStringExtra("Category") ;
        initActivity();
        initDrawer();
        // The ad load catches Throwable, so a failure there only prints a trace and the screen
        // still opens.
        try {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch (Throwable e){e.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // Request code 21 is the settings screen started by gotoSettings. A stored theme that
            // differs from curtheme is handed to SingleTon.changeTheme with the current category.
            if (requestCode==21 && curtheme!=preferences.getInt("Theme",Integer.parseInt(getString(R.string.theme)))){
                SingleTon.changeTheme(this,curcategory);
            }
            // Result code 21 with "SettingsChanged" set calls notifyDataSetChanged; because
            // getItemPosition returns POSITION_NONE, every page is then rebuilt and reads the new
            // text size, spacing and font.
            if (resultCode == 21 && requestCode == 21 && data!=null && data.getBooleanExtra("SettingsChanged",false)){
                adapter.notifyDataSetChanged();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if(drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
            else {
                // RESULT_OK is returned when back leaves the screen rather than closing the drawer.
                setResult(RESULT_OK);
                finish();
            }
        }
        catch(Exception e){finish();}
    }

    /**
     * A new ContentAdapter is built on every call, so a call from openCategory(String) loads the
     * new category's jokes.
     */
    private void initActivity() {
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font_4.ttf"), Typeface.BOLD);
        toolbarTitle.setText(curcategory) ;

        viewPager = findViewById(R.id.viewpager);
        adapter = new ContentAdapter(curcategory) ;
        viewPager.setAdapter(adapter);

        jokeno = findViewById(R.id.jokeno) ;
        final ImageView favorite = findViewById(R.id.favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen by asking isFavorite after setFavorite, so it shows what the
                // database now holds.
                String joke = adapter.jokes.get(viewPager.getCurrentItem());
                dbHelper.setFavorite(joke);
                favorite.setImageResource(dbHelper.isFavorite(joke)?R.drawable.icon_favorites:R.drawable.icon_unfavorite);
            }
        });
        jokeno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {goToPosition();}
        });
        jokeno.setTypeface(Typeface.createFromAsset(getAssets(),"font_3.ttf"));

        // The saved index for this category is restored, defaulting to 0; index 4 of 120 jokes
        // shows "#5/120".
        viewPager.setCurrentItem(preferences.getInt(curcategory,0));
        jokeno.setText(String.format("#%s/%s",String.valueOf(viewPager.getCurrentItem()+1),String.valueOf(adapter.getCount())));
        favorite.setImageResource(dbHelper.isFavorite(adapter.jokes.get(viewPager.getCurrentItem()))?R.drawable.icon_favorites:R.drawable.icon_unfavorite);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                jokeno.setText(String.format("#%s/%s",String.valueOf(position+1),String.valueOf(adapter.getCount())));
                // Each page change is saved at once under the category key, so the next visit
                // resumes on this page.
                preferences.edit().putInt(curcategory,position).apply();
                favorite.setImageResource(dbHelper.isFavorite(adapter.jokes.get(position))?R.drawable.icon_favorites:R.drawable.icon_unfavorite);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void initDrawer() {
        try {
            // allJokes keeps the full list for this category. The drawer filter always works
            // from it, and an empty query restores it.
            final ArrayList<String> allJokes = dbHelper.getJokes(curcategory);
            final ListView listView = findViewById(R.id.listview);
            // The drawer list gets its own list from a second getJokes call, separate from
            // allJokes.
            listView.setAdapter(new CategoryAdapter(this,dbHelper.getJokes(curcategory)));

            EditText edittext = findViewById(R.id.edittext);
            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An empty query passes allJokes to refreshCategory; any other text goes to
                    // filterCategory together with allJokes.
                    if (charSequence.toString().isEmpty())((CategoryAdapter)listView.getAdapter()).refreshCategory(allJokes);
                    else ((CategoryAdapter)listView.getAdapter()).filterCategory(charSequence.toString(),allJokes);
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Closes the drawer and moves the pager to the index of the first joke in adapter.jokes that
     * equals the given text.
     */
    public void goToPosition(String joke) {
        try {
            ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            viewPager.setCurrentItem(adapter.jokes.indexOf(joke));
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Opens a dialog that asks for a joke number and jumps the pager to it.
     */
    private void goToPosition() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.alert_gotoposition, null);
            builder.setView(view);
            // This local dialog shadows the field, so openCategory(String) never dismisses it; the
            // field only holds the category dialog.
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            final TextInputEditText editText = view.findViewById(R.id.editText);
            final TextInputLayout editTextLayout = view.findViewById(R.id.input_layout);

            view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Valid input is 1 to getCount(), and the page index is one less, so entering
                    // 5 opens page index 4. A number of over nine digits is out of range and is
                    // not parsed, as it may not fit an int.
                    if(editText.getText().toString().isEmpty())editTextLayout.setError("எண் இல்லை");
                    else if (editText.getText().length() > 9 || Integer.parseInt(editText.getText().toString()) > adapter.getCount() || Integer.parseInt(editText.getText().toString())<1) editTextLayout.setError("எண் 1 முதல் "+adapter.getCount()+" வரை இருக்க வேண்டும்");
                    else {
                        // The dialog is dismissed only once the number has passed the checks
                        // above; on bad input it stays open with the error shown.
                        dialog.dismiss();
                        viewPager.setCurrentItem(Integer.parseInt(editText.getText().toString())-1);
                    }
                }
            });
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();}
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the category list in a dialog stored in the dialog field, so openCategory(String) can
     * close it when a category is picked.
     */
    public void openCategory(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View alertview = getLayoutInflater().inflate(R.layout.alert_list, null);
            builder.setView(alertview);
            dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            RecyclerView recyclerView = alertview.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new MainAdapter(this));

            alertview.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Closes the category dialog if it is showing, then rebuilds the pager, counter and drawer for
     * the new category.
     */
    public void openCategory(String category) {
        if (dialog!=null && dialog.isShowing())dialog.dismiss();
        curcategory = category ;
        initActivity();
        initDrawer();
    }

    /**
     * Request code 21 is the one onActivityResult checks for.
     */
    public void gotoSettings(View view) {startActivityForResult(new Intent(this,SettingsActivity.class),21);}
    public void openList(View view) {
        try {
            ((DrawerLayout)findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        }catch (Exception e){e.printStackTrace();}
    }
    public void shareContent(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            String message = adapter.jokes.get(viewPager.getCurrentItem());
            // The stored markup becomes plain text, so "Title###Line<br>Line" is shared as
            // "Title\n\nLine\nLine".
            intent.putExtra(Intent.EXTRA_TEXT,message.replaceAll("<br>","\n").replaceAll("###","\n\n"));
            startActivity(Intent.createChooser(intent, "Share via"));
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Pages come from one jokes list fetched in the constructor; the other methods of the activity
     * index into this same list.
     */
    private class ContentAdapter extends PagerAdapter{
        ArrayList<String> jokes ;
        ContentAdapter(String category) {
            jokes = dbHelper.getJokes(category);
        }
        @Override
        public int getCount() {
            return jokes.size();
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_content,container,false);
            TextView joke = view.findViewById(R.id.joke);
            // Size and line spacing are read each time a page is built, so a rebuild picks up
            // changed settings; spacing is 0.5 added plus the stored multiplier.
            joke.setTextSize(preferences.getInt("TextSize",Integer.parseInt(getString(R.string.textsize))));
            joke.setLineSpacing(.5f,preferences.getFloat("LineSpace",Float.parseFloat(getString(R.string.linespace))));

            int fontface = Typeface.NORMAL ;
            // FontFace 1 is bold, 2 italic and 3 bold italic; any other value stays normal.
            switch (preferences.getInt("FontFace",Integer.parseInt(getString(R.string.fontface)))){
                case 1 : fontface = Typeface.BOLD ;break;
                case 2 : fontface = Typeface.ITALIC ;break;
                case 3 : fontface = Typeface.BOLD_ITALIC ;break;
            }

            // FontStyle indexes SingleTon.styles; an empty entry means the default typeface,
            // otherwise the entry is loaded as an asset font.
            String font = SingleTon.styles[preferences.getInt("FontStyle",Integer.parseInt(getString(R.string.fontstyle)))] ;
            if (font.isEmpty()) joke.setTypeface(Typeface.DEFAULT,fontface);
            else joke.setTypeface(Typeface.createFromAsset(getAssets(),font),fontface);

            joke.setText(Html.fromHtml(applyStyle(jokes.get(position))));

            container.addView(view);
            return view;
        }

        // Colours each speaker name of a dialogue and turns the part before "###" into a centred title
        private String applyStyle(String joke) {

            // "<br><br>" is 8 characters. A leading one is removed after trimming, but the
            // trailing check runs on the untrimmed text.
            if (joke.trim().startsWith("<br><br>")){
                joke = joke.trim().substring(8);
            }
            if (joke.endsWith("<br><br>")){
                joke = joke.substring(0,joke.length()-8);
            }
            // A block between "<br><br>" counts as a line of dialogue only if it splits on ":"
            // into exactly two parts and the name is under 50 characters, so "Ravi: hi" counts but
            // "Ravi: hi: there" does not.
            if(joke.contains(":")) {
                String[] colors = new String[]{"#77088A", "#05810A", "#A70F74","#960C01", "#190FA7"};

                HashMap<String,String> map = new HashMap<>() ;
                for(String conversation : joke.split("<br><br>")) {
                    if(conversation.trim().isEmpty())continue;
                    String [] speakers = conversation.split(":") ;
                    if (speakers.length!= 2 || speakers[0].length()>=50) continue;
                    if (map.containsKey(speakers[0]))continue;
                    // Colours are given in order of first appearance, so the first speaker gets
                    // "#77088A" and the second "#05810A"; the sixth starts over with the first. A
                    // repeated name keeps its first colour.
                    map.put(speakers[0],colors[map.size() % colors.length]);
                }
                // Each name is replaced wherever it appears in both the "name :" and "name:"
                // forms, and both end up as a coloured name followed by " :".
                for(String name : map.keySet()) joke = joke.replace(name + " :", "<font color=\"" + map.get(name) + "\">" + name + "</font> :").replace(name + ":", "<font color=\"" + map.get(name) + "\">" + name + "</font> :");
            }
            if(joke.contains("###")) {
                // The limit of -1 keeps a trailing empty part, so "Title###" still has a
                // details[1]. details[0] becomes a centred title in colour #978408 and details[1]
                // the body with a leading "<br><br>" removed; only these two parts are used.
                String[] details = joke.split("###", -1);
                joke = "<h3 align=\"center\"><font color=\"#978408\">" + details[0] + "</font></h3>" + (details[1].trim().startsWith("<br><br>") ? details[1].trim().substring(8) : details[1].trim());
            }
            return joke ;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View)object);
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view==object;
        }
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // instead of keeping pages that are already built.
            return POSITION_NONE ;
        }
    }
}
