/*
 * Shows each JoinOption of one Join as a tappable tag in a RecyclerView and keeps the options'
 * selected flags in step with taps. A tag gets a dark border when its option is selected and a
 * light one otherwise, and shows the option value, or a localized language name when the Join's
 * ref is "lang". A tap changes the flags in the shared list, then reports the Join and option to
 * the listener and rebinds every row.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Join;

import java.util.List;

public class JoinOptionTagAdapter extends RecyclerView.Adapter<JoinOptionTagAdapter.AnimeViewHolder>  {

    /**
     * Held by reference, not copied, so the selected flags changed by taps land on the caller's
     * JoinOption objects.
     */
    private final List<JoinOption> items;
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * The Join these options belong to: its ref turns on language labels and its type chooses
     * between multiple and single selection.
     */
    private final Join join;

    /**
     * Called after each tap, once the selected flags are already updated, so the receiver reads
     * the new state.
     */
    public interface OnItemClickListener {
        void onClick(Join j, JoinOption item);
    }

    public JoinOptionTagAdapter(Join j, List<JoinOption> items, Context context, OnItemClickListener listener) {
        this.join = j;
        this.items = items;
        this.context=context;
        this.listener = listener;
    }


    public class AnimeViewHolder extends RecyclerView.ViewHolder   {
        public final TextView textView;

        public AnimeViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_recycler_video_filter_name);

        }

    }


    @Override
    public int getItemCount() {

        return items.size();

    }


    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                              int viewType) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_recycler_video_filter, viewGroup, false);


        return new AnimeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        final JoinOption joinOption = items.get(i);

        // Only the value 1 counts as selected; any other value gets the unselected border.
        if(joinOption.getSelected() == 1) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#333333"));
            shape.setColor(Color.WHITE);
            viewHolder.textView.setBackground(shape);
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(10);
            shape.setStroke(4, Color.parseColor("#e8e7e7"));
            shape.setColor(Color.WHITE);
            viewHolder.textView.setBackground(shape);
        }

        viewHolder.textView.setText(items.get(i).getValue());

        // Values are matched after trim, so " en " maps to R.string.en, while an unknown code
        // keeps its untrimmed value.
        if(join.getRef().equals("lang")) {
            String name ="";
            switch (items.get(i).getValue().trim()) {
                case "ca":
                    name = context.getResources().getString(R.string.ca);
                    break;
                case "de":
                    name = context.getResources().getString(R.string.de);
                    break;
                case "en":
                    name = context.getResources().getString(R.string.en);
                    break;
                case "es":
                    name = context.getResources().getString(R.string.es);
                    break;
                case "fr":
                    name = context.getResources().getString(R.string.fr);
                    break;
                case "it":
                    name = context.getResources().getString(R.string.it);
                    break;
                case "pt":
                    name = context.getResources().getString(R.string.pt);
                    break;
                case "ru":
                    name = context.getResources().getString(R.string.ru);
                    break;
                default:
                    name = items.get(i).getValue();
                    break;
            }

            if(!name.equals("")){
                //locale name
                viewHolder.textView.setText(name);
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Type 6 allows several options at once, so only the tapped option flips and the
                // others keep their state.
                if(join.getType() == 6) {

                    //multiple
                    if(joinOption.getSelected() == 1 ) {
                        joinOption.setSelected(0);
                    } else {
                        joinOption.setSelected(1);
                    }
                } else {

                    // Other types keep one option selected at a time: selecting goes through
                    // updateState, which clears every option with a different id.
                    if(joinOption.getSelected() == 1) {
                        joinOption.setSelected(0);
                        cancelSelection(joinOption.getId());
                    } else {
                        joinOption.setSelected(1);
                        updateState(joinOption.getId());
                    }

                }

                listener.onClick(join, joinOption);
                // Rebinds every row so the borders match the flags changed above, including flags
                // cleared in other rows.
                notifyDataSetChanged();
            }

        });
    }


    /**
     * Sets selected to 1 on every option whose id equals id and to 0 on all others. For ids 1, 2,
     * 3 and id 2, only the second ends selected; duplicate ids would all be selected.
     */
    void updateState(int id) {

        for(int l=0; l<items.size(); l++ ) {
            if(items.get(l).getId() != id) {
                items.get(l).setSelected(0);
            } else {
                items.get(l).setSelected(1);
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Clears only the options with the given id and leaves the rest untouched.
     */
    void cancelSelection(int id) {

        for(int l=0; l<items.size(); l++ ) {
            if(items.get(l).getId() == id) {
                items.get(l).setSelected(0);
            }
        }

        notifyDataSetChanged();

    }

}
