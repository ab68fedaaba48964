/*
 * Binds one row per Join for the attendee filter screen, showing the join's title and then either
 * a placeholder, a text summary of the chosen value, or a flexbox of chips holding only the
 * selected options. onBindViewHolder picks the display from the join's type and ref and builds a
 * nested JoinOptionTagAdapter for the selected options. Clicks on the row or on any chip all reach
 * the single OnItemClickListener with the row's Join.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Join;

import java.util.ArrayList;
import java.util.List;

public class FilterAttendee2Adapter extends RecyclerView.Adapter<FilterAttendee2Adapter.AnimeViewHolder> {
    private final List<Join> joins;
    private final Context context;
    private final OnItemClickListener listener;

    /**
     * Receives the row's Join whether the user tapped the row itself or one of its chips.
     */
    public interface OnItemClickListener {
        void onClick(Join title);
    }

    public FilterAttendee2Adapter(List<Join> joins, Context context, OnItemClickListener listener) {
        this.joins = joins;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return joins.size();
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag_2, parent, false);

        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder holder, int position) {
        Join join = joins.get(position);
        holder.bind(join, listener);
        holder.title.setText(join.getTitle());
        // Defaults are reapplied on every bind because holders are recycled; without this, a row
        // could keep the chosen text, full alpha or chip list of a join bound to it earlier.
        holder.option.setText(context.getResources().getString(R.string.select_option));
        holder.option.setAlpha((float) 0.7);
        holder.option.setVisibility(View.VISIBLE);
        holder.recyclerView.setVisibility(View.GONE);
        ArrayList<JoinOption> joinArrayList = new ArrayList<>();
        // Type 6 collects every selected option; once at least one is selected the chip list
        // replaces the text line, so the comma-joined summary set on option stays hidden.
        if (join.getType() == 6) {
            ArrayList<String> myList = new ArrayList<String>();
            for (JoinOption joinOption : join.getJoinOptions()) {
                if (joinOption.getSelected() == 1) {
                    myList.add(joinOption.getValue());
                    joinArrayList.add(joinOption);
                }
            }
            if (myList.size() != 0) {
                holder.option.setText(TextUtils.join(", ", myList));
                holder.option.setAlpha((float) 1.0);
                holder.option.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (join.getRef().equals("lang")) {
            // For the language join only the last selected option counts. Its code is mapped to a
            // localized name, a code outside the eight listed is shown as stored, and with no
            // selection the placeholder stays.
            String lang = "";
            for (JoinOption joinOption : join.getJoinOptions()) {
                if (joinOption.getSelected() == 1) {
                    lang = joinOption.getValue();
                }
            }

            switch (lang.trim()) {
                case "en":
                    lang = context.getResources().getString(R.string.en);
                    break;
                case "ca":
                    lang = context.getResources().getString(R.string.ca);
                    break;
                case "de":
                    lang = context.getResources().getString(R.string.de);
                    break;
                case "es":
                    lang = context.getResources().getString(R.string.es);
                    break;
                case "fr":
                    lang = context.getResources().getString(R.string.fr);
                    break;
                case "it":
                    lang = context.getResources().getString(R.string.it);
                    break;
                case "pt":
                    lang = context.getResources().getString(R.string.pt);
                    break;
                case "ru":
                    lang = context.getResources().getString(R.string.ru);
                    break;
            }
            if (!lang.equals("")) {
                holder.option.setText(lang);
                holder.option.setAlpha((float) 1.0);
                holder.option.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.GONE);
            }
        }else {
            for (JoinOption joinOption : join.getJoinOptions()) {
                if (joinOption.getSelected() == 1) {
                    joinArrayList.add(joinOption);
                    holder.option.setText(joinOption.getValue());
                    holder.option.setAlpha((float) 1.0);
                    holder.option.setVisibility(View.GONE);
                    holder.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
        // The nested adapter gets only the selected options, an empty list when none are, and its
        // click is reported as a click on this row's join rather than the Join passed to it.
        JoinOptionTagAdapter adapter = new JoinOptionTagAdapter(join, joinArrayList, context, new JoinOptionTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join j, JoinOption joinOption) {
                listener.onClick(join);
            }
        });
        // A new flexbox manager on each bind lays chips left to right and wraps them; nested
        // scrolling is off so only the outer list scrolls.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        holder.recyclerView.setLayoutManager(flexboxLayoutManager);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setAdapter(adapter);
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView option;
        public final RecyclerView recyclerView;

        public AnimeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.filter_option_title);
            option = view.findViewById(R.id.filter_option);
            recyclerView = view.findViewById(R.id.filter_recycler);
        }

        /**
         * Called on each bind, so the row's click listener is replaced with one bound to the
         * current join.
         */
        public void bind(Join vo, OnItemClickListener selectListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectListener.onClick(vo);
                }
            });
        }
    }
}
