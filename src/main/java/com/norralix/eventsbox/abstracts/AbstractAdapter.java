/*
 * Turns a list of Abstract items into list rows. Each row shows the trimmed name, up to two
 * category tags plus one overflow tag, and an attendee block when the attached Attendee has a
 * nonzero id. Tags come from matching the catalogue in catAbstractArrayList against each item's
 * comma-separated category string. A click on the row, or on any of its tags, reaches the same
 * listener with that row's Abstract.
 */
package com.norralix.eventsbox.abstracts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AbstractAdapter extends RecyclerView.Adapter<AbstractAdapter.MyViewHolder> {


    /**
     * Receives the Abstract of the row that was tapped, whether the tap landed on the row itself
     * or on one of its tags.
     */
    public interface OnItemClickListener {
        void onItemClick(Abstract abstractP);
    }

    private final OnItemClickListener listener;
    /**
     * Sets the row count and order; the list is stored as passed in, so the caller's list and this
     * adapter's rows are the same object.
     */
    private final ArrayList<Abstract> abstractArrayList;
    /**
     * The full category catalogue, scanned once per bind; tags appear in this list's order, not in
     * the order of the item's category string.
     */
    private final ArrayList<CatAbstract> catAbstractArrayList;
    private final Context mContext;

    public AbstractAdapter(Context context, ArrayList<Abstract> abstractArrayList, ArrayList<CatAbstract> catAbstractArrayList, final OnItemClickListener listener) {
        mContext = context;
        this.abstractArrayList = abstractArrayList;
        this.listener = listener;
        this.catAbstractArrayList = catAbstractArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_adapter_abstract, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The click listener is set again on every bind because view holders are reused for
        // different positions.
        holder.bind(abstractArrayList.get(position), listener);
        final Abstract abstractObject = abstractArrayList.get(position);
        holder.nameAbstract.setText(abstractObject.getName().trim());

        ArrayList<CatAbstract> tagsArray = new ArrayList<>();
        for (CatAbstract tempCat: catAbstractArrayList) {
            // Wrapping both sides in commas matches whole ids only. For example, "3,12" becomes
            // ",3,12,", so id 12 matches ",12," but id 1 does not match, whereas a bare
            // contains("1") would match.
            if(("," + abstractObject.getCategories() + ",").contains("," + tempCat.getId() + ",")){
                // Once two tags are collected, the next match adds a synthetic tag and stops the
                // scan. For categories "3,5,8,9", with all four in the catalogue, the row gets
                // tags 3 and 5 and then the overflow tag with $total replaced by 4 - 2 = 2.
                if(tagsArray.size()>=2){
                    CatAbstract catAbstract = new CatAbstract();
                    String sus = mContext.getResources().getString(R.string.see_x_more);
                    sus = sus.replace("$total", String.valueOf(abstractObject.getCategories().split(",").length-2));
                    catAbstract.setName(sus);

                    tagsArray.add(catAbstract);
                    break;
                }else {
                    tagsArray.add(tempCat);
                }
            }
        }
        // A single-line tags adapter is built on each bind; tapping any tag opens the parent
        // abstract rather than filtering by that tag.
        AbstractTagsAdapter adapter = new AbstractTagsAdapter(mContext, tagsArray, true,
                new AbstractTagsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CatAbstract tag) {
                        listener.onItemClick(abstractObject);
                    }
                });
        holder.recyclerViewTags.setAdapter(adapter);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        // Row direction and flex-start, so tags wrap left to right.
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        holder.recyclerViewTags.setLayoutManager(layoutManager);
        // Both branches set visibility explicitly, because a reused holder may have been hidden by
        // an earlier item.
        if(tagsArray.size()==0) holder.recyclerViewTags.setVisibility(View.GONE);
        else holder.recyclerViewTags.setVisibility(View.VISIBLE);


        Attendee attendee = abstractObject.getAttendee();
        // An attendee id of 0 means there is no attendee, so the whole block is hidden;
        // getAttendee must not return null here.
        if(attendee.getId()==0){
            holder.layout_att.setVisibility(View.GONE);
        }else {

            holder.layout_att.setVisibility(View.VISIBLE);
            holder.nameAttendee.setText(attendee.getName(mContext).trim()+" "+attendee.getLastName(mContext).trim());
            if(attendee.getCompany(mContext).equals("")) holder.companyAttendee.setVisibility(View.GONE);
            else {
                holder.companyAttendee.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(attendee.getCompany(mContext));
            }

            // A non-empty image path is loaded with Picasso through the rounded transform;
            // otherwise a tinted letter badge is shown in its place.
            if(!attendee.getImg(mContext).equals("")) {
                Picasso.get().load(attendee.getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);
                holder.noImageAttendee.setVisibility(View.GONE);
                holder.imageAttendee.setVisibility(View.VISIBLE);
            } else{
                holder.noImageAttendee.setVisibility(View.VISIBLE);
                holder.imageAttendee.setVisibility(View.GONE);
                // The badge shows the first character of the attendee's name, or "-" when the name
                // is empty.
                if(!attendee.getName(mContext).equals(""))holder.noImageAttendee.setText(String.valueOf(attendee.getName(mContext).charAt(0)));
                else holder.noImageAttendee.setText("-");
                holder.noImageAttendee.setAlpha(0.7f);
                // This cast needs the layout's background for this view to be a GradientDrawable.
                // It is tinted with the colour from PreferencesNorralix.
                final GradientDrawable gradientDrawable = (GradientDrawable) holder.noImageAttendee.getBackground();
                gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImageAttendee.setBackground(gradientDrawable);

                if(PreferencesApp.isTablet(mContext)) {
                    holder.imageAttendee.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return abstractArrayList.size();
    }

    /**
     * Looks up each child view once, when the holder is created, so later binds only set values on
     * those views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        final TextView nameAbstract;
        final RecyclerView recyclerViewTags;
        final CircleImageView imageAttendee;
        final TextView nameAttendee;
        final TextView companyAttendee;
        final TextView noImageAttendee;

        final LinearLayout layout_att;




        public MyViewHolder(View view) {
            super(view);
            nameAbstract = view.findViewById(R.id.item_recycler_abstract_name);
            recyclerViewTags = view.findViewById(R.id.item_recycler_abstract_tags);

            imageAttendee = view.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = view.findViewById(R.id.itemCompanyContact);
            noImageAttendee = view.findViewById(R.id.itemNoImageExplore);
            layout_att = view.findViewById(R.id.item_recycler_abstract_attendee);
        }

        public void bind(final Abstract abstractObject, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(abstractObject);
                }
            });
        }
    }
}
