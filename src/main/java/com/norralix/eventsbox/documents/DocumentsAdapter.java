/*
 * Shows a list of documents in a RecyclerView, one row per Document with its name, its description
 * and an icon chosen by its format. The adapter keeps a reference to the list and one click
 * listener. setDocuments swaps in a new list and redraws every row, and getItemCount treats a null
 * list as empty. Each bind installs a click handler that passes the bound document to the
 * listener.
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
import com.norralix.eventsbox.model.Document;

import java.util.List;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {

    /**
     * Used only to load drawables and colours for the format icon.
     */
    private final Context mContext;
    private List<Document> documentArrayList;
    private final OnItemClickListener listener;

    /**
     * Replaces the list reference rather than copying its contents, then redraws all rows. Later
     * changes to the passed list show up on the next bind.
     */
    void setDocuments(List<Document> documents){
        documentArrayList= documents;
        notifyDataSetChanged();
    }


    /**
     * Finds the three child views once per inflated row, so later binds of a recycled row skip the
     * view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title,desc;
        public final ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.documents_title);
            desc = (TextView) view.findViewById(R.id.documents_desc);
            image = (ImageView) view.findViewById(R.id.documents_image);
        }

        /**
         * Sets a new click handler on every bind. A recycled row therefore reports the document it
         * shows now, not one it showed before.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(document);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(Document document);
    }


    /**
     * The list may be null; getItemCount then reports zero rows.
     */
    public DocumentsAdapter(Context mContext, List<Document> documentArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public DocumentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_document, parent, false);

        return new DocumentsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DocumentsAdapter.MyViewHolder holder, final int position) {

        holder.bind(documentArrayList.get(position), listener);

        holder.desc.setText(documentArrayList.get(position).getDesc());
        holder.title.setText(documentArrayList.get(position).getName());

        // An empty description hides the view with GONE so the title takes its space. The else
        // branch is needed because a recycled row may still be hidden from an earlier item.
        if(documentArrayList.get(position).getDesc().equals("")){
            holder.desc.setVisibility(View.GONE);
        }else{
            holder.desc.setVisibility(View.VISIBLE);
        }


        // For example, format "pdf" gives the PDF icon on red and "image" gives the image icon.
        // Any other format, including an unknown one, gets the generic document icon on grey. Each
        // case builds its own GradientDrawable, and a corner radius of 100 pixels draws a square
        // icon up to 200 pixels wide as a circle.
        switch (documentArrayList.get(position).getFormat()) {
            case "pdf":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_pdf));
                GradientDrawable shape1 = new GradientDrawable();
                shape1.setColor(mContext.getResources().getColor(R.color.red_scanner));
                shape1.setCornerRadius(100);
                holder.image.setBackground(shape1);
                break;
            case "image":
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_doc_image));
                GradientDrawable shape2 = new GradientDrawable();
                shape2.setColor(mContext.getResources().getColor(R.color.colorNorralix));
                shape2.setCornerRadius(100);
                holder.image.setBackground(shape2);
                break;
            default:
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_documents));
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(mContext.getResources().getColor(R.color.gris_inputs_focus));
                shape.setCornerRadius(100);
                holder.image.setBackground(shape);
        }

    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the RecyclerView lay out before any list is supplied.
        return documentArrayList == null ? 0 : documentArrayList.size();
    }

}
