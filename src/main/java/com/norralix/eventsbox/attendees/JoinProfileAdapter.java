/*
 * Lists JoinProfile entries, each with a title, a text and, for recognised ref keys, a social or
 * contact icon. onBindViewHolder maps getRef to an icon through a string switch and hides the
 * separator on the last row. For type 10 it swaps the text for a file row labelled with the last
 * path segment of the URL. bind makes a row clickable only when the entry has a link or is type
 * 10, so other rows ignore taps.
 */
package com.norralix.eventsbox.attendees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.JoinProfile;

import java.util.ArrayList;

public class JoinProfileAdapter extends RecyclerView.Adapter<JoinProfileAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<JoinProfile> joinProfileArrayList;

    /**
     * Called with the tapped entry, and only for rows that bind marked clickable.
     */
    private final JoinProfileAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(JoinProfile joinProfile);
    }

    public JoinProfileAdapter(Context context, ArrayList<JoinProfile> joinProfileArrayList, final JoinProfileAdapter.OnItemClickListener listener) {
        this.mContext = context;
        this.joinProfileArrayList = joinProfileArrayList;
        this.listener = listener;
    }

    @Override
    public JoinProfileAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text_view, parent, false);
        return new JoinProfileAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JoinProfileAdapter.MyViewHolder holder, int position) {

        JoinProfile joinProfile = joinProfileArrayList.get(position);

        holder.bind(joinProfile, listener);

        // A String switch compares with equals, so matching is case-sensitive: "Facebook" goes to
        // default. A null ref throws NullPointerException. Each case sets VISIBLE because a
        // recycled row may have had its icon hidden.
        switch (joinProfile.getRef()) {

            case "facebook":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_facebook));
                break;
            case "instagram":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_instagram));
                break;
            case "youtube":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_youtube));
                break;
            case "twitter":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_twitter));
                break;
            case "behance":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_behance_detail));
                break;
            case "linkedin":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_linkedin));
                break;
            case "soundcloud":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_soundcloud_detail));
                break;
            case "web":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info_web));
                break;
            case "contactmail":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mail_detail));
                break;
            // Any unrecognised ref, e.g. "tiktok", hides the icon entirely rather than leaving an
            // empty slot.
            default:
                holder.icon.setVisibility(View.GONE);
                break;
        }


        holder.title.setText(joinProfile.getTitle());
        holder.textView.setText(joinProfile.getText());

        // With three entries, only position 2 hides its separator. Every other row sets VISIBLE so
        // a reused last-row holder shows it again.
        if (position == joinProfileArrayList.size() - 1) {
            holder.separatorPerfil.setVisibility(View.GONE);
        } else {
            holder.separatorPerfil.setVisibility(View.VISIBLE);
        }

        // Type .pdf
        if (joinProfile.getType()==10) {

            // Type 10 rows replace the plain text with the file row. The else branch reverses both
            // views for recycled holders.
            holder.textView.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.VISIBLE);

            String link = joinProfile.getText();
            if (link.contains("://")) {
                String[] urlsplit = link.split("/");
                link = urlsplit[urlsplit.length - 1];
            }

            holder.pdf_text.setText(link);


        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.pdf_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return joinProfileArrayList.size();
    }

    /**
     * Looks up the row's views once. pdf_layout and pdf_text are private but still reachable from
     * the enclosing adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView textView;
        public final View separatorPerfil;

        public final ImageView icon;

        private final LinearLayout pdf_layout;
        private final TextView pdf_text;


        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.join_text_title);
            textView = view.findViewById(R.id.join_text_fill);
            separatorPerfil = view.findViewById(R.id.separatorPerfil);

            icon = view.findViewById(R.id.join_image_media);

            pdf_layout = view.findViewById(R.id.join_pdf_layout);
            pdf_text = view.findViewById(R.id.join_pdf_text);


        }

        public void bind(final JoinProfile joinProfile, final JoinProfileAdapter.OnItemClickListener listener) {

            // Type 10 rows are clickable even with an empty link.
            if (!joinProfile.getLink().equals("") || joinProfile.getType() == 10) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(joinProfile);
                }
            });
        } else {
            // Clears any handler left from an earlier bind of this recycled holder, so a non-link
            // row does not report a previous entry.
            itemView.setOnClickListener(null);
        }}
    }

}
