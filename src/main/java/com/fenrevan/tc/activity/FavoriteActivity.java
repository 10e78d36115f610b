/*
 * Lists all favourite jokes in a vertical list, styled from the "Settings" preferences the same
 * way as the content pager. A drawer lists the same favourites and filters them by the typed text.
 * goToPosition scrolls the list to the chosen joke and briefly highlights it. The favourites are
 * read from DbHelper.getFavorites three separate times: for the adapter, for the drawer list and
 * for allJokes. All three are read once, when the screen is created.
 */
package com.fenrevan.tc.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.tc.DbHelper;
import com.fenrevan.tc.R;
import com.fenrevan.tc.SingleTon;
import com.fenrevan.tc.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteActivity extends AppCompatActivity {
    private RecyclerView recyclerView ;
    private SharedPreferences preferences ;
    private ArrayList<String> allJokes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = getSharedPreferences("Settings",Context.MODE_PRIVATE) ;
        // The stored theme is set before super.onCreate so that it applies when the views are
        // inflated.
        setTheme(SingleTon.Themes[preferences.getInt("Theme",Integer.parseInt(getString(R.string.theme)))]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), "font_4.ttf"), Typeface.BOLD);

        recyclerView = findViewById(R.id.recyclerview) ;
        // FavoriteAdapter reads its favourites once in its constructor, so changes made elsewhere
        // show only after the screen is created again.
        recyclerView.setAdapter(new FavoriteAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initDrawer();
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if(drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
            else {
                // RESULT_OK is returned when back leaves the screen rather than closing the
                // drawer.
                setResult(RESULT_OK);
                finish();
            }
        }
        catch(Exception e){finish();}
    }
    /**
     * A View-taking version so a layout click handler can use the same drawer-aware back handling.
     */
    public void onBackPressed(View view) {onBackPressed();}

    private void initDrawer() {
        try {
            DbHelper dbHelper = DbHelper.getInstance(this);
            // allJokes holds the full favourites list. The filter works from it and an empty
            // query restores it. goToPosition also uses its indexes, which match the recycler's
            // because both lists come from getFavorites.
            allJokes = dbHelper.getFavorites();
            final ListView listView = findViewById(R.id.listview);
            // The drawer list gets its own copy from a second getFavorites call, apart from
            // allJokes.
            listView.setAdapter(new CategoryAdapter(this,dbHelper.getFavorites()));

            EditText edittext = findViewById(R.id.edittext);
            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An empty query passes allJokes to refreshCategory; any other text goes to
                    // filterCategory with allJokes.
                    if (charSequence.toString().isEmpty())((CategoryAdapter)listView.getAdapter()).refreshCategory(allJokes);
                    else ((CategoryAdapter)listView.getAdapter()).filterCategory(charSequence.toString(),allJokes);
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The drawer is closed before the scroll; indexOf returns -1 when the text matches no
     * favourite.
     */
    public void goToPosition(final String joke) {
        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        try {
            final int pos = allJokes.indexOf(joke);
            recyclerView.scrollToPosition(pos);
            // Briefly highlight the selected item once it has been laid out
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The highlight goes on the row's joke TextView, not the whole row, and is
                        // posted so the lookup runs after the scroll's layout pass.
                        final View highlighted = recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.joke);
                        highlighted.setBackgroundColor(ContextCompat.getColor(FavoriteActivity.this, R.color.highlightbackground));
                        // The same view's background is reset to transparent after 500 ms, even if
                        // its row has scrolled away since. If no holder is bound now, the
                        // exception is caught and nothing changes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                highlighted.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }, 500);
                    } catch (Exception e) {e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Opens the drawer that holds the searchable favourites list.
     */
    public void openList(View view) {
        try {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        }catch (Exception e){e.printStackTrace();}
    }

    private class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.Holder>{
        private ArrayList<String> favorites ;
        FavoriteAdapter() {favorites = DbHelper.getInstance(FavoriteActivity.this).getFavorites();}
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.item_favorite,parent,false));
        }
        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Every bind reads the settings again, so rows bound after a settings change use the
            // new size, spacing and font.
            holder.textView.setTextSize(preferences.getInt("TextSize",Integer.parseInt(getString(R.string.textsize))));
            holder.textView.setLineSpacing(.5f,preferences.getFloat("LineSpace",Float.parseFloat(getString(R.string.linespace))));

            int fontface = Typeface.NORMAL ;
            // FontFace 1 is bold, 2 italic and 3 bold italic; any other value stays normal.
            switch (preferences.getInt("FontFace",Integer.parseInt(getString(R.string.fontface)))){
                case 1 : fontface = Typeface.BOLD ;break;
                case 2 : fontface = Typeface.ITALIC ;break;
                case 3 : fontface = Typeface.BOLD_ITALIC ;break;
            }
            // An empty SingleTon.styles entry means the default typeface; otherwise the entry is
            // loaded as an asset font.
            String font = SingleTon.styles[preferences.getInt("FontStyle",Integer.parseInt(getString(R.string.fontstyle)))] ;
            if (font.isEmpty()) holder.textView.setTypeface(Typeface.DEFAULT,fontface);
            else holder.textView.setTypeface(Typeface.createFromAsset(getAssets(),font),fontface);
            holder.textView.setText(Html.fromHtml(applyStyle(favorites.get(position))));
        }
        @Override
        public int getItemCount() {return favorites.size();}
        // Colours each speaker name of a dialogue and turns the part before "###" into a centred title
        private String applyStyle(String joke) {
            // Unlike the pager's version, leading and trailing "<br><br>" are not stripped first,
            // so they stay in the rendered text.
            if(joke.contains(":")) {
                String[] colors = new String[]{"#77088A", "#05810A", "#A70F74","#960C01", "#190FA7"};
                HashMap<String,String> map = new HashMap<>() ;
                for(String conversation : joke.split("<br><br>")) {
                    if(conversation.trim().isEmpty())continue;
                    String [] speakers = conversation.split(":") ;
                    if (speakers.length!= 2 || speakers[0].length()>=50) continue;
                    if (map.containsKey(speakers[0]))continue;
                    // Colours go by first appearance: the first speaker gets "#77088A", the second
                    // "#05810A", and the sixth starts again at "#77088A".
                    map.put(speakers[0],colors[map.size() % colors.length]);
                }
                // Both the "name :" and "name:" forms are replaced wherever they appear in the
                // text, and both come out as a coloured name followed by " :".
                for(String name : map.keySet()) joke = joke.replace(name + " :", "<font color=\"" + map.get(name) + "\">" + name + "</font> :").replace(name + ":", "<font color=\"" + map.get(name) + "\">" + name + "</font> :");
            }
            if(joke.contains("###")) {
                // The limit of -1 keeps an empty part after a trailing "###". Only details[0],
                // which becomes the centred title, and details[1], the body, are used.
                String[] details = joke.split("###", -1);
                joke = "<h3 align=\"center\"><font color=\"#978408\">" + details[0] + "</font></h3>" + (details[1].trim().startsWith("<br><br>") ? details[1].trim().substring(8) : details[1].trim());
            }
            return joke ;
        }

        /**
         * Holds the row's joke TextView so binding does not look it up again.
         */
        private class Holder extends RecyclerView.ViewHolder {
            TextView textView  ;
            Holder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.joke);
            }
        }
    }
}
