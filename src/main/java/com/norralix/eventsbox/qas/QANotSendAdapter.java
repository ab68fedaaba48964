/*
 * Shows a list of QANotSend items in a RecyclerView. Each row is inflated from one layout and
 * bound with the item's name and question text, without trimming. The adapter reads the list it
 * was given on every bind and count, so changes the caller makes to that list need a RecyclerView
 * notify call before they appear.
 */
package com.norralix.eventsbox.qas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.QANotSend;

import java.util.ArrayList;

public class QANotSendAdapter extends RecyclerView.Adapter<QANotSendAdapter.QAViewHolder> {

    private final ArrayList<QANotSend> datos;
    private final Context context;

    public QANotSendAdapter(ArrayList<QANotSend> data, Context context) {
        this.datos = data;
        this.context = context;
    }

    @Override
    public QAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_qa_not_send, parent, false);
        return new QAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QAViewHolder holder, int position) {
        QANotSend allDatos = datos.get(position);
        holder.bind(allDatos,context);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class QAViewHolder extends RecyclerView.ViewHolder{

        private final TextView name;
        private final TextView question;

        public QAViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.itemNameNotSend);
            question = (TextView) itemView.findViewById(R.id.itemTextNotSend);
        }

        /**
         * The context argument is not used; both fields go straight to the TextViews, and null
         * simply clears the text.
         */
        public void bind(final QANotSend data,Context context){
            name.setText(data.getName());
            question.setText(data.getQuestion());
        }
    }
}
