/*
 * Lists speakers in a RecyclerView. Each row shows a photo, or a colored initial badge when there
 * is no photo, plus the full name and company, with a separator under every row but the last.
 * Tapping a row hands its Speaker to the listener passed in. Rows are recycled, so every bind sets
 * visibility both ways and resets the click target.
 */
package com.norralix.eventsbox.agendaStream;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Speaker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailBoardSpeakersAdapter extends  RecyclerView.Adapter<DetailBoardSpeakersAdapter.MyViewHolder> {

  /**
   * The list is kept by reference. getItemCount and the last-row check read it on each call, so
   * outside changes need a notify call.
   */
  private final List<Speaker> speakers;
  private final DetailBoardSpeakersAdapter.OnItemClickListener listener;
  private final Context mContext;

  public DetailBoardSpeakersAdapter(Context context, List<Speaker> speakers, final DetailBoardSpeakersAdapter.OnItemClickListener listener) {
    this.mContext = context;
    this.speakers = speakers;
    this.listener = listener;
  }

  @Override
  public DetailBoardSpeakersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View view = inflater.inflate(R.layout.item_listview_detail_board_attendee, parent, false);
    DetailBoardSpeakersAdapter.MyViewHolder myViewHolder = new DetailBoardSpeakersAdapter.MyViewHolder(view);

    return myViewHolder;
  }

  @Override
  public void onBindViewHolder(DetailBoardSpeakersAdapter.MyViewHolder holder, int position) {
    // The click listener is rebound on every bind so a recycled row reports the speaker now shown.
    holder.bind(speakers.get(position), listener);
    // GET IMAGE
    if(speakers.get(position).getImage() != null && !speakers.get(position).getImage().equals("")) {
        holder.noImage.setVisibility(View.INVISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
        Picasso.get().load(speakers.get(position).getImage()).into(holder.imageView);
      } else {
        // Cancels any Picasso load still pending for this recycled view, so an earlier speaker's
        // photo cannot land over the badge.
        Picasso.get().cancelRequest(holder.imageView);
        holder.noImage.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.INVISIBLE);
        String mFirstLater;
        // getName() must not be null. For example, "Ana" gives the badge "A", and an empty name
        // gives "-".
        if (!speakers.get(position).getName().equals("")) {
          mFirstLater = String.valueOf(speakers.get(position).getName().charAt(0));
          holder.noImage.setText(mFirstLater);
        } else {
          holder.noImage.setText("-");
        }
        holder.noImage.setAlpha(0.7f);
        // The cast requires the badge's background to be a GradientDrawable. It is tinted with the
        // event color from preferences.
        GradientDrawable drawable = (GradientDrawable) holder.noImage.getBackground();
        drawable.setColor(PreferencesNorralix.getColor(mContext));
        holder.noImage.setBackground(drawable);
      }

    // GET NAME
    holder.name.setText(speakers.get(position).getName()+" "+speakers.get(position).getLastname());

    // GET COMPANY
    holder.company.setText(speakers.get(position).getCompany());

    // With 3 speakers, only position 2 hides its separator. INVISIBLE keeps the row height the
    // same.
    if(position == speakers.size() - 1){
      holder.separator.setVisibility(View.INVISIBLE);
    } else {
      holder.separator.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return speakers.size();
  }

  /**
   * Looks up the row's views once when the holder is created, not on every bind.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {
    public final View separator;
    public final ImageView imageView;
    public final TextView name;
    public final TextView company;
    public final TextView noImage;

    public MyViewHolder(View v) {
      super(v);
      imageView = v.findViewById(R.id.detail_board_user_image);
      name = v.findViewById(R.id.detail_board_user_name);
      company = v.findViewById(R.id.detail_board_user_company);
      separator = v.findViewById(R.id.separatorSpeakerAgenda);
      noImage = v.findViewById(R.id.itemNoImage);
    }

    public void bind(final Speaker speaker, final DetailBoardSpeakersAdapter.OnItemClickListener listener) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(speaker);
        }
      });
    }
  }

  public interface OnItemClickListener {
    void onItemClick(Speaker item);
  }

}
