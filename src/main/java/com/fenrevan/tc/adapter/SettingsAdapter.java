/*
 * Drives one row of choices on the settings screen, with the kind of choice fixed by type: 1 text
 * size, 2 line spacing, 3 font style, 4 theme colour and 5 font face. Each bind reads the stored
 * value from the private "Settings" preferences, turns it back into a position and circles that
 * item. A tap writes the position's value back to the same preferences. For non-theme rows it also
 * flags a SettingsActivity host as changed and rebinds every item so the circle moves, while a
 * theme tap stores the index and hands the activity to SingleTon.changeTheme.
 */
package com.fenrevan.tc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.tc.R;
import com.fenrevan.tc.SingleTon;
import com.fenrevan.tc.activity.SettingsActivity;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {

    /**
     * These are the labels for type 2; index n shows the spacing 1.0 + 0.2 * n that the click
     * handler stores.
     */
    private String spaces[] = {"1.0", "1.2", "1.4", "1.6", "1.8", "2.0"};
    /**
     * These are the labels for type 5, in the same order as the normal, bold, italic and
     * bold-italic cases of the typeface switch below.
     */
    private String faces[] = {"N", "B", "I", "B & I"};
    private Context context;
    private int type;
    private SharedPreferences preferences;

    public SettingsAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_settings, null, false));
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView textView;
        CardView cardView;

        Holder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.card);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        try {
            // Only the item matching the stored preference gets the circle. All others are cleared
            // explicitly because holders are recycled.
            if (position == getChosenPosition()) {
                holder.textView.setBackgroundResource(R.drawable.shape_circle);
            } else {
                holder.textView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Any type other than 1 to 5 shows empty text, though getItemCount gives such types no
            // rows.
            holder.textView.setText(type == 1 ? "\u0b85"
                    : type == 2 ? spaces[position] : type == 3 ? context.getString(R.string.tamil)
                    : type == 5 ? faces[position] : "");

            if (type == 1) {
                // Type 1 previews each size by drawing the same character at 12 + position, so its
                // 11 rows span sizes 12 to 22.
                holder.textView.setTextSize(12 + position);
            } else {
                holder.textView.setTextSize(15);
            }

            if (type == 3 && position != 0) {
                // Position 0 falls through to the default typeface; other positions load the asset
                // path SingleTon.styles[position].
                holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), SingleTon.styles[position]));
            } else if (type == 5) {
                switch (position) {
                    case 1:
                        holder.textView.setTypeface(null, Typeface.BOLD);
                        break;
                    case 2:
                        holder.textView.setTypeface(null, Typeface.ITALIC);
                        break;
                    case 3:
                        holder.textView.setTypeface(null, Typeface.BOLD_ITALIC);
                        break;
                    default:
                        holder.textView.setTypeface(Typeface.DEFAULT);
                        break;
                }
            } else
                holder.textView.setTypeface(Typeface.DEFAULT);

            if (type == 4) {
                holder.cardView.setVisibility(View.VISIBLE);
                // Only theme rows show the colour card, filled from SingleTon.themes at the same
                // index that gets saved.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, SingleTon.themes[position]));
            } else {
                holder.cardView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (type == 4) {
                            // Theme taps skip the settingsChanged flag and notifyDataSetChanged,
                            // leaving any refresh to changeTheme.
                            preferences.edit().putInt("Theme", position).apply();
                            SingleTon.changeTheme((Activity) context);
                        } else {
                            if (context instanceof SettingsActivity) {
                                ((SettingsActivity) context).settingsChanged = true;
                            }
                            if (type == 1) {
                                preferences.edit().putInt("TextSize", position + 12).apply();
                            } else if (type == 2) {
                                // For example, position 3 stores 3 * 0.2 + 1.0 = 1.6, which
                                // matches the label spaces[3].
                                preferences.edit().putFloat("LineSpace", (position * 0.2f) + 1.0f).apply();
                            } else if (type == 3) {
                                preferences.edit().putInt("FontStyle", position).apply();
                            } else if (type == 5) {
                                preferences.edit().putInt("FontFace", position).apply();
                            }
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int getChosenPosition() {
        int chosenPosition = 0;

        switch (type) {
            case 1:
                // This is the inverse of the click handler: a stored size of 16 gives position 4.
                // When nothing is stored, the default comes from the textsize string resource,
                // which must parse as an integer.
                chosenPosition = preferences.getInt("TextSize", Integer.parseInt(context.getString(R.string.textsize))) - 12;
                break;
            case 2:
                // Rounding absorbs float error, since (1.6 - 1) / 0.2 may come out just below 3,
                // and plain truncation would pick position 2.
                chosenPosition = Math.round((preferences.getFloat("LineSpace", Float.parseFloat(context.getString(R.string.linespace))) - 1) / 0.2f);
                break;
            case 3:
                chosenPosition = preferences.getInt("FontStyle", Integer.parseInt(context.getString(R.string.fontstyle)));
                break;
            case 4:
                chosenPosition = preferences.getInt("Theme", Integer.parseInt(context.getString(R.string.theme)));
                break;
            case 5:
                chosenPosition = preferences.getInt("FontFace", Integer.parseInt(context.getString(R.string.fontface)));
                break;
        }

        return chosenPosition;
    }

    @Override
    public int getItemCount() {
        // Unknown types give zero rows. The row count for each type must match the indexes the
        // bind and click code use.
        int count = 0;

        switch (type) {
            case 1:
                count = 11;
                break;
            case 2:
                count = spaces.length;
                break;
            case 3:
                count = SingleTon.styles.length;
                break;
            case 4:
                count = SingleTon.themes.length;
                break;
            case 5:
                count = faces.length;
                break;
        }

        return count;
    }
}
