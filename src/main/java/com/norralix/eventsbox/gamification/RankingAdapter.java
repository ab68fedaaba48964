/*
 * Binds a gamification leaderboard in a RecyclerView. Each row looks up the Attendee for its
 * ranking's user id through the attendee DAO and shows a rank number, a name, the points, and
 * either a Picasso-loaded avatar or a tinted initial badge. The row at position 0 also carries a
 * podium block, which loadRanking fills from a separate list of top entries. Every bind resets
 * backgrounds and visibilities because holders are reused. Taps on a row or a podium avatar go to
 * the OnItemClickListener with the ranking and the attendee looked up during that bind.
 */
package com.norralix.eventsbox.gamification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.MyViewHolder> {

    /**
     * Rows shown below the podium, one per adapter position; its size is the item count.
     */
    private final ArrayList<RankingGamification> rankingArrayList;
    /**
     * Entries for the podium block; only the first three are shown, in order, as first, second and
     * third place.
     */
    private final ArrayList<RankingGamification> topRankingArrayList;


    private final Context mContext;

    private final OnItemClickListener listener;

    /**
     * Built once in the constructor and used by loadRanking for the podium lookups;
     * onBindViewHolder makes its own DAO instead.
     */
    private AttendeeDAOImplem mAttendeeDAOImplem;

    private DAOFactory daoFactory;

    /**
     * Singleton database handle passed to every podium lookup in loadRanking.
     */
    private EventDatabase eventDatabase;

    /**
     * Both lists are stored as given, not copied, so changes the caller makes later show on the
     * next bind. The DAO and database fields are ready before any bind runs.
     */
    public RankingAdapter(Context mContext, ArrayList<RankingGamification> rankingArrayList, ArrayList<RankingGamification> topRankingArrayList,
                          final OnItemClickListener listener) {
        this.mContext = mContext;
        this.rankingArrayList = rankingArrayList;
        this.topRankingArrayList = topRankingArrayList;
        this.listener = listener;

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(mContext);

        mAttendeeDAOImplem = daoFactory.createAttendeeDAO();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView adds the view itself. Every row
        // carries the podium views, which stay hidden unless the row is at position 0.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking_gamification, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(rankingArrayList.get(position), listener);
        final RankingGamification ranking = rankingArrayList.get(position);


        // These locals shadow the fields of the same names; the lookup below uses them, while
        // loadRanking uses the fields.
        DAOFactory daoFactory = new DAOFactory();
        EventDatabase eventDatabase = EventDatabase.getInstance(mContext);


        AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // One database lookup per bound row, keyed by the ranking's user id. The attendee found
        // here supplies every text and image below and is captured by the click handler.
        final Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, ranking.getUser(), mContext);



        // Replaces any listener from an earlier bind, so a recycled holder reports the ranking and
        // attendee of its current position.
        holder.rankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(ranking, attendee);
            }
        });

        // highlight the current user's row
        if(attendee.getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))) {
            // Both branches set the background because holders are reused: without the else, a row
            // that once showed the current user would keep the grey fill at its next position.
            holder.itemView.setBackground(new ColorDrawable(Color.parseColor("#f2f2f2")));
        } else {
            // defaultBackground was read in the holder's constructor before any bind touched it,
            // so this restores the layout's own background.
            holder.itemView.setBackground(holder.defaultBackground);
        }

        // the first three places are shown in the top block
        int value = position + 4;
        // Position 0 reads "4", position 1 reads "5" and position 6 reads "10". The label comes
        // from the adapter position, not from any field of the ranking.
        holder.puntuation.setText(String.valueOf(value));

        // The position label is shown only when the attendee's position text is non-empty.
        if(!attendee.getPosition(mContext).equals("")) {
            holder.position.setText(attendee.getPosition(mContext));
            holder.position.setVisibility(View.VISIBLE);
        } else {
            holder.position.setVisibility(View.GONE);
        }

        // Shows the points value, a space and the localised points word from resources.
        holder.points.setText(ranking.getPoints() + " " + mContext.getResources().getString(R.string.points));


        // A non-empty image URL goes to Picasso, which loads it asynchronously into the circle
        // view. The badge is hidden so it cannot show through from a previous bind.
        if (!attendee.getImg(mContext).equals("")) {

            holder.image.setVisibility(View.VISIBLE);
            holder.noImage.setVisibility(View.GONE);
            Picasso.get().load(attendee.getImg(mContext)).into(holder.image);

        }
        else{

            // INVISIBLE rather than GONE, so the circle keeps its space and the badge sits in the
            // same spot.
            holder.image.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);

            if(!attendee.getName(mContext).equals("")){
                // The first character is shown exactly as stored. Nothing upper-cases it, and an
                // empty name shows "-", as on the podium.
                String userFirstNameUpperCase = String.valueOf(attendee.getName(mContext).charAt(0));
                holder.noImage.setText(userFirstNameUpperCase);
            } else {
                holder.noImage.setText("-");
            }

            // The cast needs the badge's background in the layout to be a shape drawable, or it
            // throws ClassCastException. The drawable is then filled with the app color.
            GradientDrawable bgShape = (GradientDrawable)holder.noImage.getBackground();
            bgShape.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(bgShape);

        }

        // An empty name is treated as a removed user and shown as the user_deleted string;
        // otherwise the first and last names are joined with a space.
        if(attendee.getName(mContext).equals("")){
            holder.name.setText(mContext.getResources().getString(R.string.user_deleted));
        }else {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        }

        // Only the row at position 0 carries the podium, so the podium sits above the fourth-place
        // entry. Other rows hide it, which also clears it from a holder recycled from position 0.
        if(position == 0){
            holder.rankingTop.setVisibility(View.VISIBLE);
            loadRanking(holder);
        }else{
            holder.rankingTop.setVisibility(View.GONE);
        }

        holder.position.setVisibility(View.GONE);

        // A user id of 0 hides the row's main layout; any other id shows it again, which a reused
        // holder needs.
        if(ranking.getUser() == 0){
            holder.rankingLayout.setVisibility(View.GONE);
        } else {
            holder.rankingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the podium from topRankingArrayList: entry 0 goes to slot 1, entry 1 to slot 2 and
     * entry 2 to slot 3. The loop visits later entries but does not show them. Called only when
     * binding position 0.
     */
    public void loadRanking(MyViewHolder holder){
        //codigo para ranking top

        holder.points1.setTextColor(PreferencesNorralix.getColor(mContext));
        holder.points2.setTextColor(PreferencesNorralix.getColor(mContext));
        holder.points3.setTextColor(PreferencesNorralix.getColor(mContext));

        // One drawable instance is shared by all three score views: a white fill, a 2 px stroke in
        // the app color and a 100 px corner radius.
        GradientDrawable rect = new GradientDrawable();
        rect.setCornerRadius(100);
        rect.setStroke(2, PreferencesNorralix.getColor(mContext));
        rect.setColor(Color.WHITE);

        holder.points1.setBackground(rect);
        holder.points2.setBackground(rect);
        holder.points3.setBackground(rect);

        // Slot 1 is never hidden here. One entry hides slots 2 and 3; two entries hide slot 3;
        // three or more show both. An empty list matches no branch, so visibilities stay as they
        // were and the loop below does not run.
        if(topRankingArrayList.size() == 1){
            holder.photo3.setVisibility(View.INVISIBLE);
            holder.points3.setVisibility(View.INVISIBLE);
            holder.name3.setVisibility(View.INVISIBLE);
            holder.image3.setVisibility(View.INVISIBLE);

            holder.photo2.setVisibility(View.INVISIBLE);
            holder.points2.setVisibility(View.INVISIBLE);
            holder.name2.setVisibility(View.INVISIBLE);
            holder.image2.setVisibility(View.INVISIBLE);
        }else if(topRankingArrayList.size() == 2){
            holder.photo3.setVisibility(View.INVISIBLE);
            holder.points3.setVisibility(View.INVISIBLE);
            holder.name3.setVisibility(View.INVISIBLE);
            holder.image3.setVisibility(View.INVISIBLE);

            holder.photo2.setVisibility(View.VISIBLE);
            holder.points2.setVisibility(View.VISIBLE);
            holder.name2.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.VISIBLE);
        }else if(topRankingArrayList.size() >= 3){
            holder.photo3.setVisibility(View.VISIBLE);
            holder.points3.setVisibility(View.VISIBLE);
            holder.name3.setVisibility(View.VISIBLE);
            holder.image3.setVisibility(View.VISIBLE);

            holder.photo2.setVisibility(View.VISIBLE);
            holder.points2.setVisibility(View.VISIBLE);
            holder.name2.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.VISIBLE);
        }


        for(int i = 0; i< topRankingArrayList.size(); i++) {
            // Declared final so the click handlers below capture this entry.
            final RankingGamification ranking = topRankingArrayList.get(i);

            if (i == 0) {

                // Uses the constructor's DAO and database handle, with one lookup per podium
                // entry.
                final Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, ranking.getUser(), mContext);

                // Same empty-name rule as the list rows: the user_deleted text replaces the name.
                if(attendee.getName(mContext).equals("")){
                    holder.name1.setText(mContext.getResources().getString(R.string.user_deleted));
                }else {
                    holder.name1.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
                }

                if (!attendee.getImg(mContext).equals("")) {

                    Picasso.get().load(attendee.getImg(mContext)).into(holder.image1);

                }
                else{

                    // GONE removes the circle from the layout, where the list row uses INVISIBLE;
                    // the badge takes its place.
                    holder.noImage1.setVisibility(View.VISIBLE);
                    holder.image1.setVisibility(View.GONE);

                    if(!attendee.getName(mContext).equals("")){
                        String userFirstNameUpperCase = String.valueOf(attendee.getName(mContext).charAt(0));
                        holder.noImage1.setText(userFirstNameUpperCase);
                    }else{
                        holder.noImage1.setText("-");
                    }

                    // The cast has the same shape-drawable precondition as in the list row.
                    GradientDrawable bgShape = (GradientDrawable)holder.noImage1.getBackground();
                    bgShape.setColor(PreferencesNorralix.getColor(mContext));
                    holder.noImage1.setBackground(bgShape);

                }

                // Same "points, space, points word" text as the list rows.
                holder.points1.setText(ranking.getPoints() + " " + mContext.getResources().getString(R.string.points));

                // Both the circle and the initial badge report the same entry, so whichever one is
                // showing can be tapped.
                holder.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(ranking, attendee);
                    }
                });

                holder.noImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(ranking, attendee);
                    }
                });

            } else if (i == 1) {

                // Second place, handled the same way as slot 1 but written into the name2, image2,
                // noImage2 and points2 views.
                final Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, ranking.getUser(), mContext);

                if(attendee.getName(mContext).equals("")){
                    holder.name2.setText(mContext.getResources().getString(R.string.user_deleted));
                }else {
                    holder.name2.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
                }

                if (!attendee.getImg(mContext).equals("")) {

                    Picasso.get().load(attendee.getImg(mContext)).into(holder.image2);

                }
                else{

                    holder.noImage2.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.GONE);

                    if(!attendee.getName(mContext).equals("")){
                        String userFirstNameUpperCase = String.valueOf(attendee.getName(mContext).charAt(0));
                        holder.noImage2.setText(userFirstNameUpperCase);
                    }else{
                        holder.noImage2.setText("-");
                    }

                    GradientDrawable bgShape = (GradientDrawable)holder.noImage2.getBackground();
                    bgShape.setColor(PreferencesNorralix.getColor(mContext));
                    holder.noImage2.setBackground(bgShape);
                }

                holder.points2.setText(ranking.getPoints() + " " + mContext.getResources().getString(R.string.points));

                holder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(ranking, attendee);
                    }
                });

                holder.noImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(ranking, attendee);
                    }
                });

            } else if (i == 2) {

                // Third place, with the same steps applied to the slot 3 views.
                final Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, ranking.getUser(), mContext);

                if(attendee.getName(mContext).equals("")){
                    holder.name3.setText(mContext.getResources().getString(R.string.user_deleted));
                }else {
                    holder.name3.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
                }

                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get().load(attendee.getImg(mContext)).into(holder.image3);

                }
                else{

                    holder.noImage3.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.GONE);

                    if(!attendee.getName(mContext).equals("")){
                        String userFirstNameUpperCase = String.valueOf(attendee.getName(mContext).charAt(0));
                        holder.noImage3.setText(userFirstNameUpperCase);
                    }else{
                        holder.noImage3.setText("-");
                    }

                    GradientDrawable bgShape = (GradientDrawable)holder.noImage3.getBackground();
                    bgShape.setColor(PreferencesNorralix.getColor(mContext));
                    holder.noImage3.setBackground(bgShape);
                }

                holder.points3.setText(ranking.getPoints() + " " + mContext.getResources().getString(R.string.points));

                holder.image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(ranking, attendee);
                    }
                });

                holder.noImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(ranking, attendee);
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list rows. The podium entries add no items because they live inside the
        // row at position 0.
        return rankingArrayList.size();
    }

    /**
     * Receives the ranking entry together with the attendee looked up when the row or podium slot
     * was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(RankingGamification rankingGamification, Attendee attendee);
    }

    /**
     * Looks up every row and podium view once, at creation, so binds do not search the view
     * hierarchy again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView puntuation;
        private final TextView name;
        private final TextView position;
        private final TextView points;
        private final CircleImageView image;
        private final TextView noImage;
        private final ConstraintLayout rankingLayout;

        private LinearLayout rankingTop;

        private final TextView name1;
        private final TextView name2;
        private final TextView name3;

        private final CircleImageView image1;
        private final CircleImageView image2;
        private final CircleImageView image3;

        private final TextView points1;
        private final TextView points2;
        private final TextView points3;

        private final TextView noImage1;
        private final TextView noImage2;
        private final TextView noImage3;

        private final RelativeLayout photo3;
        private final RelativeLayout photo2;

        /**
         * The inflated item view's own background, kept so rows can switch back from the
         * current-user highlight.
         */
        private final Drawable defaultBackground;

        public MyViewHolder(View view) {
            super(view);
            // Read first, before any bind can replace the item view's background.
            defaultBackground = view.getBackground();
            puntuation = (TextView) view
                    .findViewById(R.id.item_ranking_puntuation);
            name = (TextView) view.findViewById(R.id.item_ranking_name);
            position = (TextView) view.findViewById(R.id.item_ranking_position);
            points = (TextView) view.findViewById(R.id.item_ranking_points);
            image = (CircleImageView) view.findViewById(R.id.item_ranking_image);
            noImage = (TextView) view.findViewById(R.id.item_ranking_noimage);
            rankingLayout = (ConstraintLayout) view.findViewById(R.id.item_ranking_layout);

            rankingTop = (LinearLayout) view.findViewById(R.id.item_ranking_top);

            name1 = (TextView) view.findViewById(R.id.ranking_name_1);
            name2 = (TextView) view.findViewById(R.id.ranking_name_2);
            name3 = (TextView) view.findViewById(R.id.ranking_name_3);

            image1 = (CircleImageView) view.findViewById(R.id.ranking_number1);
            image2 = (CircleImageView) view.findViewById(R.id.ranking_number2);
            image3 = (CircleImageView) view.findViewById(R.id.ranking_number3);

            points1 = (TextView) view.findViewById(R.id.ranking_score_1);
            points2 = (TextView) view.findViewById(R.id.ranking_score_2);
            points3 = (TextView) view.findViewById(R.id.ranking_score_3);

            noImage1 = (TextView) view.findViewById(R.id.noImage1);
            noImage2 = (TextView) view.findViewById(R.id.noImage2);
            noImage3 = (TextView) view.findViewById(R.id.noImage3);

            photo3 = (RelativeLayout) view.findViewById(R.id.photo_3th);
            photo2 = (RelativeLayout) view.findViewById(R.id.photo_2nd);
        }

        /**
         * Does nothing; row click handling is wired in onBindViewHolder.
         */
        public void bind(final RankingGamification rankingGamification, final OnItemClickListener listener) {
        }
    }
}
