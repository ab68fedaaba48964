/*
 * Shows company names in a RecyclerView. It puts a letter header above the first name of each
 * initial, and one "#" header above a run of names that start with anything other than an ASCII
 * letter or digit. Initials are compared after NFD normalization with combining marks removed, so
 * "É" and "e" share the header "E". The adapter keeps the list it is given, not a copy, so the
 * caller changes that list in place and then calls notifyDataSetChanged. Each row also reports
 * clicks with its bound name, and the raw first character of each name feeds the fast scroller.
 */
package com.norralix.eventsbox.companies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;
import com.norralix.eventsbox.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.MyViewHolder>  implements FastScroller.SectionIndexer{

    private final ArrayList<String> stringArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    /**
     * Every name must be non-empty, since charAt(0) on an empty string throws; unlike the headers,
     * this character is not accent-stripped.
     */
    @Override
    public CharSequence getSectionText(int position) {
        return String.valueOf(stringArrayList.get(position).charAt(0));
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public CompaniesAdapter(Context context, ArrayList<String> stringArrayList,OnItemClickListener listener) {

        mContext = context;
        this.stringArrayList = stringArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_companies, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.bind(stringArrayList.get(position), listener);
        String current = Normalizer.normalize(String.valueOf(stringArrayList.get(position).charAt(0)), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");


        // Each branch sets visibility because a recycled holder keeps the state of its last item.
        // Example for "apple", "Banana", "%x", "&y": headers A, B and #, then none for "&y", since
        // "%" and "&" both fail the pattern.
        if(position>0) {
            String before = Normalizer.normalize(String.valueOf(stringArrayList.get(position - 1).charAt(0)), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");


            if (current.equalsIgnoreCase(before)) {
                holder.header.setVisibility(View.GONE);
            } else if (Pattern.matches("[a-zA-Z0-9]+",String.valueOf(current.charAt(0)))) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(current.toUpperCase());
            } else if (Pattern.matches("[a-zA-Z0-9]+",String.valueOf(before.charAt(0)))) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText("#");
            } else{
                holder.header.setVisibility(View.GONE);
            }
        }
        else{
            // The first row always gets a header, even when its initial is not a letter or digit,
            // and then that character itself is shown instead of "#".
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(current.toUpperCase());
        }
       holder.company.setText(stringArrayList.get(position));

    }

    @Override
    public int getItemCount() {

        return stringArrayList.size();


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public final TextView company,header;

        public MyViewHolder(View view) {
            super(view);
            company = view.findViewById(R.id.item_companies_name);
            header = view.findViewById(R.id.item_companies_header);
        }

        public void bind(final String string, final OnItemClickListener listener) {

            // A fresh listener is set on each bind, so a recycled view reports the name it now
            // shows and not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(string);
                }
            });
        }
    }
}
