/*
 * Binds a list of DocumentFolder items to RecyclerView rows inflated from
 * item_listview_document_folder. Each row shows the folder name and a folder icon on a round
 * background in the event colour, and its click goes to the listener given to the constructor.
 * setFolders swaps the list and refreshes all rows.
 */
package com.norralix.eventsbox.documents;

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
import com.norralix.eventsbox.model.DocumentFolder;

import java.util.List;

/**
 * Shows document folders as rows with a folder icon. A row click passes that row's folder to the
 * listener.
 */
public class DocumentsFolderAdapter extends RecyclerView.Adapter<DocumentsFolderAdapter.MyViewHolder> {

    private final Context mContext;
    /**
     * Not final because setFolders replaces it. It may be null, which getItemCount treats as
     * empty.
     */
    private List<DocumentFolder> folders;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DocumentFolder item);
    }

    public DocumentsFolderAdapter(Context mContext, List<DocumentFolder> folders, OnItemClickListener listener) {
        this.mContext = mContext;
        this.folders = folders;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    void setFolders(List<DocumentFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document_folder, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DocumentFolder folder = folders.get(position);
        // The click listener is set on every bind, so a recycled row reports the folder now at its
        // position, not the one it showed before.
        holder.bind(folder, listener);
        holder.name.setText(folder.getName());

        holder.image.setImageResource(R.drawable.ic_folder);
        // A new drawable is made on every bind, and the colour is read from preferences each time,
        // so a colour change shows when each row is next redrawn.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(PreferencesNorralix.getColor(mContext));
        // A radius of 100 pixels makes any square image up to 200 pixels across into a circle.
        shape.setCornerRadius(100);
        holder.image.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before the data arrives.
        return folders == null ? 0 : folders.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView image;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.documents_folder_name);
            image = view.findViewById(R.id.documents_folder_image);
        }

        public void bind(final DocumentFolder folder, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(folder);
                }
            });
        }
    }
}
