/*
 * Binds question rows to a RecyclerView in one of three display modes picked by the constructor's
 * type argument. onCreateViewHolder inflates one row layout. onBindViewHolder passes the item at
 * that position to QAViewHolder.bind. bind reads the item's anonymous, play, my_like, likes and
 * state fields to choose text, colours, icons and visibility. Taps on the like icon go back to the
 * caller through OnItemClickListener.likeMessage. A row whose state is 20 is drawn as a section
 * header instead of a question, whatever the mode.
 */
package com.norralix.eventsbox.qas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.QANative;

import java.util.ArrayList;

public class NativeQAAdapter extends RecyclerView.Adapter<NativeQAAdapter.QAViewHolder> {

    /**
     * Each bind reads this list, so any change the caller makes to it must be followed by a
     * RecyclerView notify call, or positions and counts go stale.
     */
    private final ArrayList<QANative> datos;
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Display mode: 0 shows like controls, 1 shows a state icon, and 2 picks between the two per
     * row by state. Any other value skips all three branches, so only the header logic in bind
     * runs.
     */
    private final int type;

    public NativeQAAdapter(int type,ArrayList<QANative> data, Context context, OnItemClickListener listener) {
        this.datos = data;
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public QAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_qa_layout, parent, false);
        return new QAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QAViewHolder holder, int position) {
        QANative qa = datos.get(position);
        holder.bind(qa, context, listener);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Only likeMessage is invoked from bind, from the like icon in mode 0 and for state-1 rows in
     * mode 2.
     */
    public interface OnItemClickListener {
        void onItemClick(QANative datos);
        void likeMessage(QANative data);
    }

    public class QAViewHolder extends RecyclerView.ViewHolder {

        private final ImageView like;
        private final TextView name;
        private final TextView text,numberLikes,header_title;
        private TextView seeMore;
        private final LinearLayout header_view;
        private final ConstraintLayout clickLayoutQA;
        private final ImageView imageView;
        private final ImageView pendingIcon;

        /**
         * Looks up the row's views once per holder, so bind only updates them when the holder is
         * recycled for another item.
         */
        public QAViewHolder(View itemView) {
            super(itemView);
            like = (ImageView) itemView.findViewById(R.id.likeQA);
            name =  (TextView) itemView.findViewById(R.id.itemNameQA);
            text = (TextView) itemView.findViewById(R.id.itemTextQA);
            numberLikes = (TextView) itemView.findViewById(R.id.numberLaikQA);
            clickLayoutQA = (ConstraintLayout) itemView.findViewById(R.id.clickLayoutQA);
            imageView = (ImageView) itemView.findViewById(R.id.itemImageQA);
            pendingIcon = (ImageView) itemView.findViewById(R.id.qa_pending_icon);
            header_title = (TextView) itemView.findViewById(R.id.itemHeaderQATitle);
            header_view =(LinearLayout) itemView.findViewById(R.id.itemHeaderQA);
        }

        /**
         * Holders are reused, so each branch sets the visibility and content it relies on instead
         * of trusting the XML defaults.
         */
        public void bind(final QANative datos, Context context, final OnItemClickListener listener){

            if(NativeQAAdapter.this.type==0){
                // An anonymous value of exactly 1 replaces the author's name with the localized
                // anonymous label; any other value shows the name.
                if(datos.getAnonymous()==1){
                    name.setText(context.getResources().getString(R.string.anonymous));
                }else {
                    name.setText(datos.getName());
                }
                // trim drops surrounding whitespace from the question; getQuestion must not return
                // null here or the call throws.
                text.setText(datos.getQuestion().trim());
                // Appending an empty string passes a String, because setText(int) would treat the
                // count as a string resource id.
                numberLikes.setText(datos.getLikes()+"");
                like.setVisibility(View.VISIBLE);
                numberLikes.setVisibility(View.VISIBLE);
                pendingIcon.setVisibility(View.GONE);

                // play == 1 highlights the row with the saved theme colour and switches every text
                // and icon to white; otherwise the row gets a white background and grey
                // foreground.
                if(datos.getPlay()==1){
                    // The saved colour keeps its RGB and takes 66% of its alpha, so a fully opaque
                    // colour becomes alpha 168.
                    clickLayoutQA.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(context),0.66f));
                    name.setTextColor(context.getResources().getColor(R.color.white));
                    text.setTextColor(context.getResources().getColor(R.color.white));
                    like.setColorFilter(context.getResources().getColor(R.color.white));
                    numberLikes.setTextColor(context.getResources().getColor(R.color.white));
                    imageView.setColorFilter(context.getResources().getColor(R.color.white));
                }else{
                    clickLayoutQA.setBackgroundColor(Color.WHITE);
                    name.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    text.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    like.setColorFilter(context.getResources().getColor(R.color.titulos_contactos_gris));
                    numberLikes.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    imageView.setColorFilter(context.getResources().getColor(R.color.gris_inputs_focus));
                }

                // The icon shows whether the current user has liked this question; the likes text
                // shows the stored total separately.
                if (datos.getMy_like() == 1){
                    like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumbs_up_blue));
                }else{
                    like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
                }

                // The listener is set again on each bind so a recycled icon reports the item now
                // bound to it, not the previous one.
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.likeMessage(datos);
                    }
                });
            }
            else if(NativeQAAdapter.this.type==1) {
                // This mode ignores the anonymous flag and always shows the stored name.
                name.setText(datos.getName());
                text.setText(datos.getQuestion().trim());

                // INVISIBLE rather than GONE keeps the like controls' space, so text does not
                // shift between modes.
                like.setVisibility(View.INVISIBLE);
                numberLikes.setVisibility(View.INVISIBLE);
                pendingIcon.setVisibility(View.VISIBLE);

                // Padding is given in dp and scaled by screen density; the int cast truncates, so
                // at density 2.625, 8 becomes 21 px and 10 becomes 26 px.
                float scale = context.getResources().getDisplayMetrics().density;

                if(datos.getState()==0){
                    // State 0 shows the alarm icon with a fixed ARGB tint and 8 dp padding.
                    pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
                    pendingIcon.setColorFilter(0xFF616161);
                    pendingIcon.setPadding((int) (8 * scale), (int) (8 * scale), (int) (8 * scale), (int) (8 * scale));

                }
                else if (datos.getState()==1){
                    // States 1 and 3 share the small circle drawable and differ only in tint; the
                    // larger 10 dp padding makes the circle appear smaller.
                    pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mini_circle));
                    pendingIcon.setColorFilter(context.getResources().getColor(R.color.verde));
                    pendingIcon.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
                }
                else if (datos.getState()==3){
                    pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mini_circle));
                    pendingIcon.setColorFilter(context.getResources().getColor(R.color.color_noti_rojo));
                    pendingIcon.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
                }

            }
            else if(NativeQAAdapter.this.type==2) {
                // In mode 2 a state-1 row gets exactly the same treatment as a mode 0 row, likes
                // included.
                if(datos.getState()==1){
                    if(datos.getAnonymous()==1){
                        name.setText(context.getResources().getString(R.string.anonymous));
                    }else {
                        name.setText(datos.getName());
                    }
                    text.setText(datos.getQuestion().trim());
                    numberLikes.setText(datos.getLikes()+"");
                    like.setVisibility(View.VISIBLE);
                    numberLikes.setVisibility(View.VISIBLE);
                    pendingIcon.setVisibility(View.GONE);

                    if(datos.getPlay()==1){
                        clickLayoutQA.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(context),0.66f));
                        name.setTextColor(context.getResources().getColor(R.color.white));
                        text.setTextColor(context.getResources().getColor(R.color.white));
                        like.setColorFilter(context.getResources().getColor(R.color.white));
                        numberLikes.setTextColor(context.getResources().getColor(R.color.white));
                        imageView.setColorFilter(context.getResources().getColor(R.color.white));
                    }else{
                        clickLayoutQA.setBackgroundColor(Color.WHITE);
                        name.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                        text.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                        like.setColorFilter(context.getResources().getColor(R.color.titulos_contactos_gris));
                        numberLikes.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                        imageView.setColorFilter(context.getResources().getColor(R.color.gris_inputs_focus));
                    }

                    if (datos.getMy_like() == 1){
                        like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumbs_up_blue));
                    }else{
                        like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
                    }

                    like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.likeMessage(datos);
                        }
                    });
                }
                else{
                    // Rows in any other state reset the background and text colours to the plain
                    // style before showing the state icon, because a recycled holder may still
                    // carry a highlighted row's colours.
                    name.setText(datos.getName());
                    text.setText(datos.getQuestion().trim());
                    clickLayoutQA.setBackgroundColor(Color.WHITE);
                    name.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    text.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    imageView.setColorFilter(context.getResources().getColor(R.color.gris_inputs_focus));

                    like.setVisibility(View.INVISIBLE);
                    numberLikes.setVisibility(View.INVISIBLE);
                    pendingIcon.setVisibility(View.VISIBLE);

                    float scale = context.getResources().getDisplayMetrics().density;

                    if(datos.getState()==0){
                        pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
                        pendingIcon.setColorFilter(0xFF616161);
                        pendingIcon.setPadding((int) (8 * scale), (int) (8 * scale), (int) (8 * scale), (int) (8 * scale));

                    }
                    else if (datos.getState()==1){
                        pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mini_circle));
                        pendingIcon.setColorFilter(context.getResources().getColor(R.color.verde));
                        pendingIcon.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
                    }
                    else if (datos.getState()==3){
                        pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mini_circle));
                        pendingIcon.setColorFilter(context.getResources().getColor(R.color.color_noti_rojo));
                        pendingIcon.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
                    }
                }
            }

            // State 20 marks a section header row
            if(datos.getState()==20){
                // Runs after the mode branches, so it overrides them in every mode; the item's
                // name becomes the header text and the question body is hidden.
                clickLayoutQA.setVisibility(View.GONE);
                header_view.setVisibility(View.VISIBLE);
                header_title.setText(datos.getName());
            }
            else{
                // Non-header rows must reset both views, since a recycled holder may last have
                // shown a header.
                clickLayoutQA.setVisibility(View.VISIBLE);
                header_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales only the alpha channel by ratio and rounds it; for example alpha 200 with ratio 0.66
     * gives 132, while red, green and blue pass through unchanged.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }
}
