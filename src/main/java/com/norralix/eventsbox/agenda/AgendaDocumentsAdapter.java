/*
 * Shows a session's documents by name in a RecyclerView, one row per Document in the list given to
 * the constructor, and forwards a tap on a row to the caller's listener. The adapter keeps the
 * caller's list instance itself, so later changes to that list show up only after the adapter is
 * notified of them.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Document;

import java.util.ArrayList;

/**
 * Lists the documents of a session by name; a tap on a row reports its Document to the listener.
 */
public class AgendaDocumentsAdapter extends RecyclerView.Adapter<AgendaDocumentsAdapter.MyViewHolder> {

    private final ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Document document);
    }

    public AgendaDocumentsAdapter(Context mContext, ArrayList<Document> documents, OnItemClickListener listener) {
        this.documentArrayList = documents;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the layout params of its XML, while
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_agenda_popup_document, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes straight into the list, so it must stay in range of the size
        // getItemCount reported.
        Document document = documentArrayList.get(position);
        // The click handler is set again on each bind, before the name text, so a reused row never
        // keeps the previous document's handler.
        holder.bind(document, listener);
        holder.name.setText(document.getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created and onBindViewHolder never reads it.
        return documentArrayList == null ? 0 : documentArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.agenda_popup_item_doc_name);
        }

        /**
         * Rebound on every bind, so a recycled row reports the document it shows now.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so callers must pass one that
                    // is not null.
                    listener.onItemClick(document);
                }
            });
        }
    }
}
