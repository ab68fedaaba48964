/*
 * Binds a list of Roles to rows of item_listview_detail_board_role. Each row gets the role name
 * and a rounded swatch filled with the role's colour, both set in onBindViewHolder. The row count
 * always equals the size of the list passed in.
 */
package com.norralix.eventsbox.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Roles;

import java.util.List;

/**
 * Lists the roles allowed in a board, each name beside a swatch of the role's colour.
 */
public class DetailBoardRolesAdapter extends RecyclerView.Adapter<DetailBoardRolesAdapter.MyViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so later changes to it show only after the
     * caller notifies the adapter.
     */
    private final List<Roles> roles;

    public DetailBoardRolesAdapter(Context context, List<Roles> roles) {
        this.roles = roles;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_detail_board_role, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Roles role = roles.get(position);
        holder.name.setText(role.getName());

        // The caller keeps only roles with a colour; it must be a format Color.parseColor takes.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(Color.parseColor(role.getColor()));
        // The radius is in pixels, not dp, so the corners look smaller on denser screens.
        swatch.setCornerRadius(8);
        // Set on every bind, so a recycled row never keeps the colour of the role it showed
        // before.
        holder.color.setBackground(swatch);
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final View color;

        public MyViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.detail_board_role_name);
            color = v.findViewById(R.id.detail_board_role_color);
        }
    }
}
