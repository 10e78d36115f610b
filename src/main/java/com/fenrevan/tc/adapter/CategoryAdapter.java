/*
 * Backs a list of category strings for a list widget, showing only the heading part of each string
 * and passing a tapped entry to whichever of ContentActivity or FavoriteActivity hosts it. The
 * adapter works on the caller's own list, which filterCategory and refreshCategory empty and
 * refill in place before asking the widget to redraw. Tapping a row first hides the soft keyboard,
 * so a search field that produced the filtered list loses its keyboard before navigation happens.
 */
package com.fenrevan.tc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.tc.R;
import com.fenrevan.tc.activity.ContentActivity;
import com.fenrevan.tc.activity.FavoriteActivity;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    /**
     * This is the same list object the constructor received, not a copy, so changes made here are
     * seen by the caller, and the other way round.
     */
    private ArrayList<String> categories;
    private Context context;

    public CategoryAdapter(Context context, ArrayList<String> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        TextView textView;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            Holder holder;
            // The font is loaded only when a row view is first inflated; recycled views reuse the
            // holder stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_mainlist, parent, false);
                holder = new Holder();
                holder.textView = view.findViewById(R.id.title);
                holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_2.ttf"));
                view.setTag(holder);
            } else holder = (Holder) view.getTag();

            String text = categories.get(position);

            // Strips one leading line-break pair, measured on the trimmed string, so the heading
            // does not start blank; for example, "<br><br>Intro<br><br>Body" becomes
            // "Intro<br><br>Body".
            if (text.trim().startsWith("<br><br>")) {
                text = text.trim().substring(8);
            }
            // The separator is chosen from the untouched original: "###" if it appears anywhere,
            // otherwise the line-break pair. Only the first piece is shown, so the example above
            // displays "Intro".
            holder.textView.setText(text.split(categories.get(position).contains("###") ? "###" : "<br><br>")[0]);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeKeyboard();
                    // The full unedited string, not the shown heading, is passed on to the host
                    // activity.
                    if (context instanceof ContentActivity) {
                        ((ContentActivity) context).goToPosition(categories.get(position));
                    }
                    if (context instanceof FavoriteActivity) {
                        ((FavoriteActivity) context).goToPosition(categories.get(position));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void closeKeyboard() {
        try {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void filterCategory(String chars, ArrayList<String> list) {
        try {
            ArrayList<String> categoryList = new ArrayList<>();
            for (String category : list) {
                // Matches case-sensitively against the text before the first colon. An empty query
                // keeps every entry, and a string without a colon is matched as a whole.
                if (category.split(":")[0].contains(chars)) {
                    categoryList.add(category);
                }
            }
            categories.clear();
            categories.addAll(categoryList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshCategory(ArrayList<String> list) {
        try {
            categories.clear();
            categories.addAll(list);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
