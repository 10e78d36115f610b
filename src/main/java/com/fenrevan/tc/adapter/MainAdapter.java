/*
 * Shows the categories read once from the database as titled cards, each with an icon picked by
 * position from a fixed set of six drawables. When MainActivity hosts it, a tap opens
 * ContentActivity for that category. When ContentActivity hosts it, a tap asks that activity to
 * switch to the category.
 */
package com.fenrevan.tc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.tc.DbHelper;
import com.fenrevan.tc.R;
import com.fenrevan.tc.activity.ContentActivity;
import com.fenrevan.tc.activity.MainActivity;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    private ArrayList<String> categories;
    private Context context;
    /**
     * The icon for row n is drawables[n], so the order of this array lines up with the order of
     * the categories returned by the database.
     */
    @DrawableRes
    private int drawables[] = {R.drawable.image1, R.drawable.image2, R.drawable.image3,
            R.drawable.image4, R.drawable.image5, R.drawable.image6};

    public MainAdapter(Context context) {
        this.context = context;
        // The list is loaded once at construction; nothing here reloads it after later database
        // changes.
        this.categories = DbHelper.getInstance(context).getCategories();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            holder.title.setText(categories.get(position));
            holder.icon.setImageResource(drawables[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launches with request code 21 so the result can be told apart, carrying the
                    // tapped category name under the "Category" extra.
                    if (context instanceof MainActivity) {
                        ((Activity) context).startActivityForResult(new Intent(context, ContentActivity.class)
                                .putExtra("Category", categories.get(position)), 21);
                    } else if (context instanceof ContentActivity) {
                        ((ContentActivity) context).openCategory(categories.get(position));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            // A typeface is built for each holder from the asset font and shown bold; the inner
            // class reads the outer adapter's context to reach the assets.
            title.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_2.ttf"), Typeface.BOLD);
        }
    }

}
