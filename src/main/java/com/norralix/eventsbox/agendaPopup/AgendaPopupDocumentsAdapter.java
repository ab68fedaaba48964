/*
 * Shows a list of Document entries as tappable names in a RecyclerView. Taps are reported through
 * the OnItemClickListener passed to the constructor. Each bind sets the name and also re-registers
 * the row's click handler, so a recycled row always reports the document it currently shows. A
 * null list yields zero rows.
 */
package com.norralix.eventsbox.agendaPopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Document;

import java.util.ArrayList;

public class AgendaPopupDocumentsAdapter extends RecyclerView.Adapter<AgendaPopupDocumentsAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    /**
     * The hosting screen supplies this callback; it receives the Document of the tapped row.
     */
    public interface OnItemClickListener {
        public void onItemClick(Document item);
    }

    public AgendaPopupDocumentsAdapter(Context mContext, ArrayList<Document> documents, OnItemClickListener listener) {
        this.mContext = mContext;
        this.documentArrayList = documents;
        this.listener = listener;
    }

    @Override
    public AgendaPopupDocumentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_agenda_popup_document, parent, false);

        return new AgendaPopupDocumentsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AgendaPopupDocumentsAdapter.MyViewHolder holder, int position) {
        Document document = documentArrayList.get(position);
        // The listener is attached on every bind rather than once in the holder constructor. That
        // is what ties a click to the document at the current position after a row is recycled.
        holder.bind(document, listener);
        holder.name.setText(document.getName());
    }

    @Override
    public int getItemCount() {
        if (documentArrayList == null)
            return 0;
        else
            return documentArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.agenda_popup_item_doc_name);
        }

        /**
         * Replaces any earlier click listener on the whole row view. The listener is called on
         * every tap, so it must be non-null whenever a row can be clicked.
         */
        public void bind(final Document item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
