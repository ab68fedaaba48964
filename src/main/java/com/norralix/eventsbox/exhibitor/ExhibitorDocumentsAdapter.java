/*
 * Lists an exhibitor's documents in a RecyclerView, one row per Document, with its name, an
 * optional description, an icon chosen by format, and a separator line. Tapping a row's title
 * passes that Document to the OnItemClickListener supplied to the constructor. The list is held by
 * reference, and getItemCount reads its current size.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Document;

import java.util.ArrayList;

public class ExhibitorDocumentsAdapter extends RecyclerView.Adapter<ExhibitorDocumentsAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Document item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView desc;
        private final ImageView imageView;
        public final View separator;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.detail_exhibitor_document);
            desc = (TextView) view.findViewById(R.id.detail_exhibitor_document_desc);
            imageView = view.findViewById(R.id.detail_exhibitor_document_image);
            separator = view.findViewById(R.id.separatorDocAgenda);
        }

        /**
         * Only the title view gets the click handler, not the whole row. The handler is set on
         * every bind, so a recycled holder reports the document it currently shows.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(document);
                }
            });
        }
    }

    public ExhibitorDocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList, final OnItemClickListener listener){
        this.mContext = mContext;
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_exhibitor_document, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Document document = documentArrayList.get(position);
        holder.bind(document, listener);
        holder.title.setText(document.getName());
        // The format is compared with equals, so it must not be null. "pdf" and any unrecognised
        // format both get the PDF icon and tint, and only "image" gets the image icon with its own
        // tint.
        if(document.getFormat().equals("pdf")) {
            holder.imageView.setImageResource(R.drawable.ic_file_pdf);
            holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#e02020")));
        }
        else if(document.getFormat().equals("image")) {
            holder.imageView.setImageResource(R.drawable.ic_file_image);
            holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#0091ff")));
        }
        else {
            holder.imageView.setImageResource(R.drawable.ic_file_pdf);
            holder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#e02020")));
        }
        // An empty description hides the view with GONE so it takes no space. The else branch sets
        // VISIBLE explicitly because a recycled holder may still be hidden from an earlier row.
        // getDesc must not return null.
        if(document.getDesc().equals(""))
            holder.desc.setVisibility(View.GONE);
        else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(document.getDesc());
        }
        // Only the last row hides its separator. With 3 documents, position 2 matches size() - 1.
        // INVISIBLE keeps the separator's space, so row heights stay equal.
        if(position == documentArrayList.size() - 1)
            holder.separator.setVisibility(View.INVISIBLE);
        else
            holder.separator.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

}
