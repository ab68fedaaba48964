/*
 * Turns a list of Join form fields into RecyclerView rows for a dynamic form, and writes what the
 * user enters straight back into those same Join objects. getItemViewType picks a row kind from
 * each field's type, ref and value. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it and wires its listeners. Text and checkbox edits are saved by
 * per-holder watchers that know their row's position. Pickers, dates, photos, uploads, submit,
 * privacy and LinkedIn actions are passed to the OnItemClickListener supplied by the caller. The
 * fields type and join_type, together with each field's at_join and at_edit_profile, decide
 * whether a row can be edited.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicFilter.JoinOptionTagAdapter;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter with one row per Join. Every bind re-reads the shared static list, so anything that
 * changes that list or its values must be followed by a notify call before the rows reflect it.
 */
public class JoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context used for string, colour and drawable resources, for the AlertDialog builders, for
     * the toast shown when a photo fails to load, and for PreferencesNorralix colour lookups.
     */
    private final Context mContext;
    /**
     * Static, so every JoinAdapter instance and any class reading JoinAdapter.joinArrayList share
     * one list. Each constructor call replaces it with the caller's list reference. Edits made by
     * the watchers and dialogs therefore land in the caller's own Join objects.
     */
    public static ArrayList<Join> joinArrayList;
    /**
     * Receives every action this adapter does not handle itself, such as pickers, uploads, photo
     * rotation, submit, the privacy checkbox and LinkedIn link or unlink.
     */
    private final OnItemClickListener listener;
    /**
     * Form context compared against 1 and 2. With 1, a field whose at_join is 2 is locked; with 2,
     * a field whose at_edit_profile is 2 is locked. Any other value skips both checks.
     */
    private final int type;
    private final Meetmap meetmap;
    /**
     * When 1, every editable row kind is locked for display. Language rows are also shown as plain
     * text rows. Changed only through setJoinType, which does not rebind.
     */
    private int join_type;
    /**
     * An empty string means no LinkedIn account is linked, and the LinkedIn row then offers to
     * link one. Any other value makes the row offer to unlink. The row calls equals on it, so it
     * must not be null.
     */
    private String id_linkedin;

    /**
     * Stores the new LinkedIn id and calls notifyDataSetChanged, so the LinkedIn row rebinds and
     * swaps its button action and label.
     */
    public void changeIdLinkedin(String id_linkedin){
        this.id_linkedin = id_linkedin;
        notifyDataSetChanged();
    }
    /**
     * Callbacks this adapter fires. Each one that takes a Join receives the element currently at
     * the bound position in the shared list, so the implementer can change it and then refresh the
     * adapter.
     */
    public interface OnItemClickListener {
        /**
         * Fired by a tap on a photo row's image, passing that row's rotate icon as well.
         */
        void onItemClick(Join item, ImageView rotate);
        /**
         * Fired from a photo row's rotate icon with the image to rotate. The adapter always passes
         * 1 as degrees.
         */
        void onItemRotate(CircleImageView circleImageView, Bitmap img, int degrees, Join join);
        void onOptionSelected(Join join);
        void onMultiChoiceSelected(Join join);
        void onDatePicker(Join join);
        /**
         * Fired by the submit button row with the whole shared list, so the receiver can check and
         * send every field's value at once.
         */
        void onButtonClick(ArrayList<Join> joinArrayList);
        /**
         * Reports each change of the privacy checkbox's checked state. The state is not stored in
         * any Join.
         */
        void onCheckboxListener(boolean checked);
        void onCountrySelected(Join join);
        void uploadFile(Join join);

        void linkLinkedin();

        void unlinkLinkedin();
    }

    /**
     * Only stores its arguments. The list is kept by reference in the static field, replacing any
     * list set by an earlier instance.
     */
    public JoinAdapter(Meetmap meetmap, String id_linkedin, Context context, ArrayList<Join> joinArrayList, int type, int join_type, OnItemClickListener listener) {
        mContext = context;
        JoinAdapter.joinArrayList = joinArrayList;
        this.listener = listener;
        this.type = type;
        this.meetmap = meetmap;
        this.join_type = join_type;
        this.id_linkedin = id_linkedin;
    }

    /**
     * The returned number selects both the holder built in onCreateViewHolder and the branch in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // Checks run in order. A "lang" row becomes 0 in read-only mode and otherwise keeps its
        // type. A single-choice row (2) or multi-choice row (6) with a non-blank value becomes the
        // tag row 30. Everything else keeps its type. For example, type 2 with value "12" gives
        // 30, and type 2 with value "  " gives 2 because the value is trimmed first.
        int type = joinArrayList.get(position).getType();
        // In read-only mode a language field is drawn as a plain text row, which shows the
        // language's display name instead of a picker.
        if (joinArrayList.get(position).getRef().equals("lang") && join_type == 1)
            return 0;
        else if(joinArrayList.get(position).getRef().equals("lang")){
            return type;
        }
        else if (type == 2 && !joinArrayList.get(position).getValue().trim().equals(""))
            return 30;
        else if (type == 6 && !joinArrayList.get(position).getValue().trim().equals(""))
            return 30;
        else {
            // Unknown types pass through unchanged; onCreateViewHolder then falls back to the text
            // holder and onBindViewHolder binds nothing for them.
            return type;
        }

    }

    /**
     * Builds one holder per call, choosing by view type. Rows that share a holder class are told
     * apart again in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view for every layout is inflated on each call, but only the one handed to the
        // selected holder is kept. The URL and plain text holders use the same layout, so they
        // find the same view ids.
        View view_text_url = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text, parent, false);
        View view_text = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_text, parent, false);
        View view_textarea = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_textarea, parent, false);
        View view_text_selectable = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_selectable, parent, false);
        View view_text_selectable_tags = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_selectable_tags, parent, false);
        View view_checkbox = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_checkbox, parent, false);
        View view_photo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_photo, parent, false);
        View view_file = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_file, parent, false);
        View view_privacy = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_privacy, parent, false);
        View view_privacy_table = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_privacy_table, parent, false);
        View view_privacy_text = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_privacy_text, parent, false);
        View view_button = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_button, parent, false);
        View view_header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_header, parent, false);
        View view_linkedin = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_join_linkedin, parent, false);


        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // View type 0 and any unrecognised type get a plain text holder with its own text
            // watcher.
            case 0:
            default:
                viewHolder = new ViewHolderText(view_text, new MyCustomEditTextListener());
                break;
            case 1:
                viewHolder = new ViewHolderTextArea(view_textarea, new MyCustomEditTextListener());
                break;
            // Single choice (2), multiple choice (6) and date (7) all use the same selectable
            // holder. Their behaviour differs only in their bind branches.
            case 2:
                viewHolder = new ViewHolderSelectable(view_text_selectable);
                break;
            case 3:
                // Each checkbox holder gets its own listener object, which the holder attaches to
                // its checkbox in its constructor.
                viewHolder = new ViewHolderCheckbox(view_checkbox, new MyCustomCheckBoxListener());
                break;
            case 4:
                viewHolder = new ViewHolderPhoto(view_photo);
                break;
            case 5:
                viewHolder = new ViewHolderUrl(view_text_url, new MyCustomEditTextListener());
                break;
            case 6:
                viewHolder = new ViewHolderSelectable(view_text_selectable);
                break;
            case 7:
                viewHolder = new ViewHolderSelectable(view_text_selectable);
                break;
            case 10:
                viewHolder = new ViewHolderFile(view_file, new MyCustomEditTextListener());
                break;
            case 20:
                viewHolder = new ViewHolderButton(view_button);
                break;

            case 21:
                viewHolder = new ViewHolderPrivacy(view_privacy);
                break;

            case 22:
                viewHolder = new ViewHolderPrivacyTable(view_privacy_table);
                break;

            case 23:
                viewHolder = new ViewHolderPrivacyText(view_privacy_text);
                break;

            // Tag rows come from single- or multi-choice fields that already have a value, as
            // mapped in getItemViewType.
            case 30:
                viewHolder = new ViewHolderSelectableTags(view_text_selectable_tags);
                break;

            case 40:
                viewHolder = new ViewHolderHeader(view_header);
                break;

            case 50:
                viewHolder = new ViewHolderLinkedin(view_linkedin);
                break;
        }

        return viewHolder;

    }

    /**
     * Fills a recycled holder from the Join at position. Each branch first resets state a previous
     * row may have left, such as enabled flags and listeners, and then applies this row's rules.
     * Click and focus listeners capture position, so they act on whatever element is at that index
     * when they fire.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Switches on the holder's view type. RecyclerView only reuses a holder for a row of the
        // same type, so this matches getItemViewType(position).
        switch (holder.getItemViewType()) {

            case 0:
                ViewHolderText view_text = (ViewHolderText) holder;


                // An empty description hides its line entirely. This branch also sets VISIBLE
                // again, because a recycled holder may have been hidden by an earlier row.
                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_text.desc.setVisibility(View.GONE);
                } else {
                    view_text.desc.setVisibility(View.VISIBLE);
                    view_text.desc.setText(joinArrayList.get(position).getDescription());
                }
                PreferencesApp.disableCopyPaste(view_text.editText);
                // Must run before setText below. The watcher writes every text change into the
                // list at its stored position, so a stale position would copy this row's text into
                // the previous row's Join.
                view_text.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                // Known social refs use localized hint strings and any other ref uses the field
                // title. Required fields get "*" appended, for example a required "twitter" row
                // gets the twitter hint followed by "*".
                if (joinArrayList.get(position).getRequired() == 1) {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.facebook_hint) + "*");
                            break;
                        case "linkedin":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint) + "*");
                            break;
                        case "instagram":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.instagram_hint) + "*");
                            break;
                        case "twitter":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.twitter_hint) + "*");
                            break;
                        case "behance":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.behance_hint) + "*");
                            break;
                        case "soundcloud":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint) + "*");
                            break;
                        case "youtube":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.youtube_hint) + "*");
                            break;
                        default:
                            view_text.editText.setHint(joinArrayList.get(position).getTitle() + "*");
                            break;
                    }
                } else {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.facebook_hint));
                            break;
                        case "linkedin":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint));
                            break;
                        case "instagram":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.instagram_hint));
                            break;
                        case "twitter":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.twitter_hint));
                            break;
                        case "behance":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.behance_hint));
                            break;
                        case "soundcloud":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint));
                            break;
                        case "youtube":
                            view_text.editText.setHint(mContext.getResources().getString(R.string.youtube_hint));
                            break;
                        default:
                            view_text.editText.setHint(joinArrayList.get(position).getTitle());
                            break;
                    }
                }


                // The watcher also fires for this programmatic setText, writing the same value
                // back into the Join.
                view_text.editText.setText(joinArrayList.get(position).getValue());
                // Enabled and focus-in-touch-mode are restored first because a recycled holder may
                // have been locked by an earlier row. setFocusableInTouchMode(true) also makes the
                // view focusable again.
                view_text.editText.setEnabled(true);
                view_text.editText.setFocusableInTouchMode(true);
                // Registration form (type 1) with at_join 2 makes the field read-only.
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2){
                    view_text.editText.setEnabled(false);
                    view_text.editText.setFocusable(false);
                }

                // Language rows store a code but display a localized name. Setting the name fires
                // the watcher, which would overwrite the value with that name, so the code is read
                // first and restored afterwards. For example, value "fr" shows R.string.fr and
                // still stores "fr". Unknown codes are shown as they are.
                if (joinArrayList.get(position).getRef().equals("lang")) {
                    String name = "";
                    switch (joinArrayList.get(position).getValue()){
                        case "en":
                            name = mContext.getResources().getString(R.string.en);
                            break;
                        case "pt":
                            name = mContext.getResources().getString(R.string.pt);
                            break;
                        case "fr":
                            name = mContext.getResources().getString(R.string.fr);
                            break;
                        case "es":
                            name = mContext.getResources().getString(R.string.es);
                            break;
                        case "ca":
                            name = mContext.getResources().getString(R.string.ca);
                            break;
                        case "ru":
                            name = mContext.getResources().getString(R.string.ru);
                            break;
                        case "de":
                            name = mContext.getResources().getString(R.string.de);
                            break;
                        case "it":
                            name = mContext.getResources().getString(R.string.it);
                            break;
                        default:
                            name = joinArrayList.get(position).getValue();
                            break;
                    }
                    String code = joinArrayList.get(position).getValue();
                    view_text.editText.setText(name);
                    joinArrayList.get(position).setValue(code);
                }

                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text.editText.setEnabled(false);
                    view_text.editText.setFocusable(false);
                }

                // Read-only mode locks the field and also switches to the contact title colours
                // with a bold label.
                if (join_type == 1) {
                    view_text.editText.setEnabled(false);
                    view_text.editText.setFocusable(false);
                    view_text.hint.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
                    view_text.hint.setTypeface(Typeface.DEFAULT_BOLD);
                    view_text.editText.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));

                }
                // The hint is worked out on the EditText and then moved to the separate label
                // TextView. The EditText's own hint is cleared so it does not repeat the label.
                view_text.hint.setText(view_text.editText.getHint().toString());
                view_text.editText.setHint("");

                // Country rows are not typed into. Gaining focus or a tap hands the row to
                // onCountrySelected, which is expected to set the value and refresh.
                if (joinArrayList.get(position).getRef().equals("country")) {
                    view_text.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus)
                                listener.onCountrySelected(joinArrayList.get(position));
                        }
                    });
                    view_text.editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onCountrySelected(joinArrayList.get(position));
                        }
                    });
                }else {
                    // Empty listeners replace any country listeners left on a recycled holder, so
                    // a normal text row never opens the country picker.
                    view_text.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {

                        }
                    });
                    view_text.editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }

                break;

            // Shows a field's chosen options as tags and does not allow editing inline. Tapping a
            // tag reopens the same picker the plain selectable row would use.
            case 30:

                ViewHolderSelectableTags view_text_selectable_tags = (ViewHolderSelectableTags) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_text_selectable_tags.desc.setVisibility(View.GONE);
                } else {
                    view_text_selectable_tags.desc.setVisibility(View.VISIBLE);
                    view_text_selectable_tags.desc.setText(joinArrayList.get(position).getDescription());
                }
                view_text_selectable_tags.title.setText(joinArrayList.get(position).getTitle());

                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_selectable_tags.title.setText(view_text_selectable_tags.title.getText().toString() + "*");
                }

                // value holds the selected option ids, comma separated
                List<String> selectedIds = Arrays.asList(joinArrayList.get(position).getValue().split(","));
                // Value "3,7" with option ids 3, 5 and 7 keeps options 3 and 7. The value is split
                // without trimming, so ids must be stored with no spaces.
                ArrayList<JoinOption> itemTagsArrayList = new ArrayList<>();
                for (JoinOption option : joinArrayList.get(position).getJoinOptions()) {
                    if (selectedIds.contains(option.getId() + "")) {
                        itemTagsArrayList.add(option);
                    }
                }

                // A new inner adapter is made on every bind, with the field and its selected
                // options.
                JoinOptionTagAdapter mAdapter = new JoinOptionTagAdapter(joinArrayList.get(position), itemTagsArrayList, mContext, new JoinOptionTagAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(Join j, JoinOption tag) {
                        // Tags stay tappable in read-only mode, but taps are ignored here.
                        if (join_type == 1)
                            return;

                        // The type decides the picker: 2 is single choice and 6 is multiple
                        // choice. Other types do nothing on a tag tap.
                        if (joinArrayList.get(position).getType() == 2)
                            listener.onOptionSelected(joinArrayList.get(position));
                        else if (joinArrayList.get(position).getType() == 6)
                            listener.onMultiChoiceSelected(joinArrayList.get(position));
                    }

                });


                // Flexbox in a row with start alignment lays tags out left to right and wraps them
                // onto new lines as needed.
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
                layoutManager.setFlexDirection(FlexDirection.ROW);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                view_text_selectable_tags.recyclerView.setLayoutManager(layoutManager);
                // Turns off the inner list's own nested scrolling, so it scrolls with the outer
                // form.
                view_text_selectable_tags.recyclerView.setNestedScrollingEnabled(false);
                view_text_selectable_tags.recyclerView.setAdapter(mAdapter);

                // Disables the tag list itself. Taps on individual tags are still delivered to the
                // inner adapter.
                if (type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectable_tags.recyclerView.setEnabled(false);
                    view_text_selectable_tags.recyclerView.setFocusable(false);

                }

                if (type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectable_tags.recyclerView.setEnabled(false);
                    view_text_selectable_tags.recyclerView.setFocusable(false);
                }


                if (join_type == 1) {
                    view_text_selectable_tags.recyclerView.setEnabled(false);
                    view_text_selectable_tags.recyclerView.setFocusable(false);
                    view_text_selectable_tags.arrow.setVisibility(View.GONE);
                    view_text_selectable_tags.title.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
                    view_text_selectable_tags.title.setTypeface(Typeface.DEFAULT_BOLD);

                }
                break;

            // Multi-line text rows use TextInputLayout for the floating title instead of a
            // separate label view.
            case 1:

                ViewHolderTextArea view_textarea = (ViewHolderTextArea) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_textarea.desc.setVisibility(View.GONE);
                } else {
                    view_textarea.desc.setVisibility(View.VISIBLE);
                    view_textarea.desc.setText(joinArrayList.get(position).getDescription());
                }
                // Set before the setText below, so the watcher writes this row's text back to this
                // row's own Join.
                view_textarea.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1) {
                    view_textarea.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    view_textarea.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }
                view_textarea.editText.setText(joinArrayList.get(position).getValue());

                view_textarea.editText.setEnabled(true);
                view_textarea.editText.setFocusableInTouchMode(true);
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_textarea.editText.setEnabled(false);
                    view_textarea.editText.setFocusable(false);
                }

                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_textarea.editText.setEnabled(false);
                    view_textarea.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_textarea.editText.setEnabled(false);
                    view_textarea.editText.setFocusable(false);
                }
                break;
            // Because getItemViewType turns a non-blank type-2 value into a tag row, this branch
            // handles blank single-choice rows and all "lang" rows that are not read-only.
            case 2:

                final ViewHolderSelectable view_text_selectablee = (ViewHolderSelectable) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_text_selectablee.desc.setVisibility(View.GONE);
                } else {
                    view_text_selectablee.desc.setVisibility(View.VISIBLE);
                    view_text_selectablee.desc.setText(joinArrayList.get(position).getDescription());
                }

                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_selectablee.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    view_text_selectablee.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }

                // A blank or non-numeric value, such as a language code like "en", leaves id at 0,
                // so only an option whose id is 0 could match.
                int id = 0;
                try{ id = Integer.valueOf(joinArrayList.get(position).getValue());}catch (Exception ignored){}

                // Shows the label of the option whose id equals the stored value. For example,
                // value "12" with options 10 and 12 shows option 12's label.
                for(JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                    if (joinOption.getId() == id) {
                        view_text_selectablee.editText.setText(joinOption.getValue());
                    }
                }

                // For language rows the localized name replaces any label set by the id lookup
                // above. The default branch returns the value itself, so name is empty only when
                // the value is empty, and then the text is left alone.
                if(joinArrayList.get(position).getRef().equals("lang")){

                    String name = "";
                    switch (joinArrayList.get(position).getValue()){
                        case "en":
                            name = mContext.getResources().getString(R.string.en);
                            break;
                        case "pt":
                            name = mContext.getResources().getString(R.string.pt);
                            break;
                        case "fr":
                            name = mContext.getResources().getString(R.string.fr);
                            break;
                        case "es":
                            name = mContext.getResources().getString(R.string.es);
                            break;
                        case "ca":
                            name = mContext.getResources().getString(R.string.ca);
                            break;
                        case "ru":
                            name = mContext.getResources().getString(R.string.ru);
                            break;
                        case "de":
                            name = mContext.getResources().getString(R.string.de);
                            break;
                        case "it":
                            name = mContext.getResources().getString(R.string.it);
                            break;
                        default:
                            name = joinArrayList.get(position).getValue();
                            break;
                    }
                    if(!name.equals(""))
                        view_text_selectablee.editText.setText(name);
                }

                // The built-in single-choice dialog is used only for language rows. Other
                // single-choice fields go to listener.onOptionSelected instead.
                final AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

                final ArrayList<String> optionsArrayList = new ArrayList<>();
                // Labels are added in the same order as getJoinOptions, so a dialog index can be
                // used directly to pick the matching JoinOption when saving.
                if(joinArrayList.get(position).getRef().equals("lang")){
                    for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                        switch (joinOption.getValue()) {
                            case "en":
                                optionsArrayList.add(mContext.getResources().getString(R.string.en));
                                break;
                            case "pt":
                                optionsArrayList.add(mContext.getResources().getString(R.string.pt));
                                break;
                            case "fr":
                                optionsArrayList.add(mContext.getResources().getString(R.string.fr));
                                break;
                            case "es":
                                optionsArrayList.add(mContext.getResources().getString(R.string.es));
                                break;
                            case "ca":
                                optionsArrayList.add(mContext.getResources().getString(R.string.ca));
                                break;
                            case "ru":
                                optionsArrayList.add(mContext.getResources().getString(R.string.ru));
                                break;
                            case "de":
                                optionsArrayList.add(mContext.getResources().getString(R.string.de));
                                break;
                            case "it":
                                optionsArrayList.add(mContext.getResources().getString(R.string.it));
                                break;
                            default:
                                optionsArrayList.add(joinOption.getValue());
                                break;
                        }
                    }
                }else{
                    for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                        optionsArrayList.add(joinOption.getValue());
                    }
                }
                //Create sequence of items
                final CharSequence[] optionItems = optionsArrayList.toArray(new CharSequence[optionsArrayList.size()]);
                // Starts with the first item checked every time, whatever the stored value is.
                adb.setSingleChoiceItems(optionItems, 0, null);
                adb.setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), null);
                // Saving reads the checked index from the dialog's list view, shows that label,
                // and stores either the option's value (its language code) for "lang" or the
                // option's id as text for other fields.
                adb.setPositiveButton(mContext.getResources().getString(R.string.select).toLowerCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Because the dialog starts with index 0 checked, a checked item always
                        // exists, and pressing the positive button at once saves the first option.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        String option = optionsArrayList.get(selectedPosition);
                        view_text_selectablee.editText.setText(option);
                        if(joinArrayList.get(position).getRef().equals("lang")){
                            String sel_lang = joinArrayList.get(position).getJoinOptions().get(selectedPosition).getValue();
                            joinArrayList.get(position).setValue(sel_lang);
                        }else{
                            int id = joinArrayList.get(position).getJoinOptions().get(selectedPosition).getId();
                            joinArrayList.get(position).setValue(id + "");
                        }
                    }
                });
                adb.setTitle(joinArrayList.get(position).getTitle());

                // Reset before the lock checks, so a holder reused from a locked row becomes
                // editable again.
                view_text_selectablee.editText.setEnabled(true);
                view_text_selectablee.editText.setFocusableInTouchMode(true);
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectablee.editText.setEnabled(false);
                    view_text_selectablee.editText.setFocusable(false);
                }
                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectablee.editText.setEnabled(false);
                    view_text_selectablee.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text_selectablee.editText.setEnabled(false);
                    view_text_selectablee.editText.setFocusable(false);
                }

                // Both focus and tap open the picker. A locked field cannot be focused or clicked,
                // so neither path fires for it.
                view_text_selectablee.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            if(joinArrayList.get(position).getRef().equals("lang"))
                                adb.show();
                            else
                                listener.onOptionSelected(joinArrayList.get(position));
                        }
                    }
                });

                view_text_selectablee.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(joinArrayList.get(position).getRef().equals("lang"))
                            adb.show();
                        else
                            listener.onOptionSelected(joinArrayList.get(position));
                    }
                });


                break;

            // Reached for multi-choice rows whose value is blank, and for "lang" rows of type 6,
            // since a non-blank type-6 value becomes a tag row.
            case 6:

                ViewHolderSelectable view_text_selectable_multichoice = (ViewHolderSelectable) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_text_selectable_multichoice.desc.setVisibility(View.GONE);
                } else {
                    view_text_selectable_multichoice.desc.setVisibility(View.VISIBLE);
                    view_text_selectable_multichoice.desc.setText(joinArrayList.get(position).getDescription());
                }

                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_selectable_multichoice.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    view_text_selectable_multichoice.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }

                // Builds the display text in the order of the ids in the value. For example, value
                // "4,2" with options 2 "A" and 4 "B" shows "B, A". Ids with no matching option are
                // dropped.
                ArrayList<String> val = new ArrayList<>();
                String[] values = joinArrayList.get(position).getValue().split(",");
                for (String s1 : values) {
                    for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                        if (String.valueOf(joinOption.getId()).equals(s1))
                            val.add(joinOption.getValue());
                    }
                }

                view_text_selectable_multichoice.editText.setText(TextUtils.join(", ", val));

                // The dialog is prepared here, but focus and tap on this row hand off to
                // listener.onMultiChoiceSelected instead.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final ArrayList<String> optionsArrayList1 = new ArrayList<>();
                for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                    optionsArrayList1.add(joinOption.getValue());
                }


                //Create sequence of items
                final CharSequence[] optionItems1 = optionsArrayList1.toArray(new CharSequence[optionsArrayList1.size()]);
                // Holds the checked flag for each option by index. The dialog's toggle listener
                // and its positive button both share this array.
                final boolean[] items_bool = new boolean[optionsArrayList1.size()];

                // An option starts checked when its id, written as text, appears anywhere in the
                // stored value string.
                for (int i = 0; i < items_bool.length; i++) {
                    items_bool[i] = joinArrayList.get(position).getValue().contains(String.valueOf(joinArrayList.get(position).getJoinOptions().get(i).getId()));
                }

                builder.setMultiChoiceItems(optionItems1, items_bool, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option, boolean is_checked) {
                        items_bool[option] = is_checked;
                    }
                });

                //Set the Action for the dialog//
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), null);
                // Collects the checked options in option order. It shows their labels joined by ",
                // " and stores their ids joined by "," with no spaces, the format the bind code
                // splits.
                builder.setPositiveButton(mContext.getResources().getString(R.string.select).toLowerCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> ids = new ArrayList<String>();
                        ArrayList<String> values = new ArrayList<String>();
                        for (int i = 0; i < items_bool.length; i++) {
                            if (items_bool[i]) {
                                values.add(optionsArrayList1.get(i));
                                ids.add(String.valueOf(joinArrayList.get(position).getJoinOptions().get(i).getId()));
                            }
                        }
                        view_text_selectable_multichoice.editText.setText(TextUtils.join(", ", values));
                        joinArrayList.get(position).setValue(TextUtils.join(",", ids));
                    }
                });

                builder.setTitle(joinArrayList.get(position).getTitle());
                view_text_selectable_multichoice.editText.setEnabled(true);
                view_text_selectable_multichoice.editText.setFocusableInTouchMode(true);
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectable_multichoice.editText.setEnabled(false);
                    view_text_selectable_multichoice.editText.setFocusable(false);
                }

                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectable_multichoice.editText.setEnabled(false);
                    view_text_selectable_multichoice.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text_selectable_multichoice.editText.setEnabled(false);
                    view_text_selectable_multichoice.editText.setFocusable(false);
                }

                view_text_selectable_multichoice.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus)
                            listener.onMultiChoiceSelected(joinArrayList.get(position));
                    }
                });

                view_text_selectable_multichoice.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMultiChoiceSelected(joinArrayList.get(position));
                    }
                });

                break;

            // Date rows show the stored value formatted through ParseLocalTime. Picking a date is
            // handed to listener.onDatePicker, which is expected to set the value.
            case 7:

                ViewHolderSelectable view_text_selectable_date = (ViewHolderSelectable) holder;


                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_text_selectable_date.desc.setVisibility(View.GONE);
                } else {
                    view_text_selectable_date.desc.setVisibility(View.VISIBLE);
                    view_text_selectable_date.desc.setText(joinArrayList.get(position).getDescription());
                }

                if (joinArrayList.get(position).getRequired() == 1) {
                    view_text_selectable_date.inputLayout.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    view_text_selectable_date.inputLayout.setHint(joinArrayList.get(position).getTitle());
                }

                if(!joinArrayList.get(position).getValue().equals("")) {
                    // A fixed time of day is appended to the stored value before it goes to
                    // ParseLocalTime.getNewsDate. An empty value clears the text instead.
                    view_text_selectable_date.editText.setText(ParseLocalTime.getNewsDate(joinArrayList.get(position).getValue() + " 16:00:00"));
                } else {
                    view_text_selectable_date.editText.setText("");
                }

                view_text_selectable_date.editText.setEnabled(true);
                view_text_selectable_date.editText.setFocusableInTouchMode(true);
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_text_selectable_date.editText.setEnabled(false);
                    view_text_selectable_date.editText.setFocusable(false);
                }

                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_text_selectable_date.editText.setEnabled(false);
                    view_text_selectable_date.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_text_selectable_date.editText.setEnabled(false);
                    view_text_selectable_date.editText.setFocusable(false);
                }


                // Opens the date picker when the field gains focus as well as on a tap, so
                // keyboard focus also leads to the picker.
                view_text_selectable_date.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus)
                            listener.onDatePicker(joinArrayList.get(position));
                    }
                });

                view_text_selectable_date.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDatePicker(joinArrayList.get(position));
                    }
                });


                break;

            // The checkbox shows the title, with "*" added when the field is required. The value
            // is stored as "1" or "0".
            case 3:


                ViewHolderCheckbox view_checkbox = (ViewHolderCheckbox) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_checkbox.desc.setVisibility(View.GONE);
                } else {
                    view_checkbox.desc.setVisibility(View.VISIBLE);
                    view_checkbox.desc.setText(joinArrayList.get(position).getDescription());
                }

                // Must come before setChecked, because setChecked fires the holder's listener,
                // which writes "1" or "0" to the Join at its stored position.
                view_checkbox.myCustomCheckBoxListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1)
                    view_checkbox.checkBox.setText(joinArrayList.get(position).getTitle() + "*");
                else
                    view_checkbox.checkBox.setText(joinArrayList.get(position).getTitle());

                // Only "0" and "1" are recognised. Any other value shows the checkbox unchecked
                // and leaves the stored value as it is.
                if (joinArrayList.get(position).getValue().equals("0"))
                    view_checkbox.checkBox.setChecked(false);
                else if (joinArrayList.get(position).getValue().equals("1"))
                    view_checkbox.checkBox.setChecked(true);
                else {
                    // The listener is detached so that forcing the box unchecked does not write
                    // "0" over an unrecognised value, and is attached again afterwards.
                    view_checkbox.checkBox.setOnCheckedChangeListener(null);
                    view_checkbox.checkBox.setChecked(false);
                    view_checkbox.checkBox.setOnCheckedChangeListener(view_checkbox.myCustomCheckBoxListener);
                }


                break;

            // A photo comes from a bitmap already held on the Join (for example one picked or
            // rotated locally), from the URL in value, or, when neither is set, from the default
            // avatar.
            case 4:

                final ViewHolderPhoto view_photo = (ViewHolderPhoto) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_photo.desc.setVisibility(View.GONE);
                } else {
                    view_photo.desc.setVisibility(View.VISIBLE);
                    view_photo.desc.setText(joinArrayList.get(position).getDescription());
                }
                if (joinArrayList.get(position).getBitmap() == null) {
                    if (!joinArrayList.get(position).getValue().equals("")) {
                        // Loads the image from the URL into the circular view asynchronously.
                        Picasso.get().load(joinArrayList.get(position).getValue()).into(view_photo.circleImageView);
                        view_photo.rotate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rotating a remote photo first fetches its bitmap through a
                                // Target. Picasso holds targets only weakly, so the target is kept
                                // in the holder's field to stay alive until the load ends.
                                view_photo.rotateTarget = new Target() {

                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                        listener.onItemRotate(view_photo.circleImageView, bitmap, 1, joinArrayList.get(position));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        // If the image cannot be loaded, the user sees the
                                        // no-internet message and no rotation is requested.
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                };
                                Picasso.get().load(joinArrayList.get(position).getValue()).into(view_photo.rotateTarget);

                            }
                        });

                    } else {
                        view_photo.circleImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                        // No image to rotate, so any rotate action left by a previous row is
                        // removed.
                        view_photo.rotate.setOnClickListener(null);
                    }
                } else {
                    // A local bitmap is shown directly, and rotating passes that same bitmap on
                    // without loading anything.
                    view_photo.circleImageView.setImageBitmap(joinArrayList.get(position).getBitmap());
                    view_photo.rotate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemRotate(view_photo.circleImageView, joinArrayList.get(position).getBitmap(), 1, joinArrayList.get(position));
                        }
                    });
                }

                // Always wires the tap on the image and makes the rotate icon visible, including
                // for the default avatar.
                view_photo.bind(joinArrayList.get(position), listener);

                break;

            // URL rows share the text layout and hint rules with plain text rows, but have no lock
            // checks and no country handling.
            case 5:

                ViewHolderUrl view_text_url = (ViewHolderUrl) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_text_url.desc.setVisibility(View.GONE);
                } else {
                    view_text_url.desc.setVisibility(View.VISIBLE);
                    view_text_url.desc.setText(joinArrayList.get(position).getDescription());
                }
                // Set before setText so the watcher's write-back goes to this row's Join.
                view_text_url.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1) {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.facebook_hint) + "*");
                            break;
                        case "linkedin":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint) + "*");
                            break;
                        case "instagram":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.instagram_hint) + "*");
                            break;
                        case "twitter":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.twitter_hint) + "*");
                            break;
                        case "behance":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.behance_hint) + "*");
                            break;
                        case "soundcloud":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint) + "*");
                            break;
                        case "youtube":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.youtube_hint) + "*");
                            break;
                        default:
                            view_text_url.editText.setHint(joinArrayList.get(position).getTitle() + "*");
                            break;
                    }
                } else {
                    switch (joinArrayList.get(position).getRef()) {
                        case "facebook":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.facebook_hint));
                            break;
                        case "linkedin":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.linkedin_hint));
                            break;
                        case "instagram":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.instagram_hint));
                            break;
                        case "twitter":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.twitter_hint));
                            break;
                        case "behance":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.behance_hint));
                            break;
                        case "soundcloud":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.soundcloud_hint));
                            break;
                        case "youtube":
                            view_text_url.editText.setHint(mContext.getResources().getString(R.string.youtube_hint));
                            break;
                        default:
                            view_text_url.editText.setHint(joinArrayList.get(position).getTitle());
                            break;
                    }
                }

                view_text_url.editText.setText(joinArrayList.get(position).getValue());

                // As with text rows, the computed hint is moved to the label view and cleared from
                // the EditText.
                view_text_url.hint.setText(view_text_url.editText.getHint().toString());
                view_text_url.editText.setHint("");

                break;

            // File rows show the chosen or existing file name, or an upload button. The file
            // itself is picked and attached by listener.uploadFile.
            case 10:

                ViewHolderFile view_pdf = (ViewHolderFile) holder;

                if (joinArrayList.get(position).getDescription().equals("")) {
                    view_pdf.desc.setVisibility(View.GONE);
                } else {
                    view_pdf.desc.setVisibility(View.VISIBLE);
                    view_pdf.desc.setText(joinArrayList.get(position).getDescription());
                }
                view_pdf.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if (joinArrayList.get(position).getRequired() == 1) {
                    view_pdf.editText.setHint(joinArrayList.get(position).getTitle() + "*");
                } else {
                    view_pdf.editText.setHint(joinArrayList.get(position).getTitle());
                }

                view_pdf.editText.setEnabled(true);
                view_pdf.editText.setFocusableInTouchMode(true);
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_pdf.editText.setEnabled(false);
                    view_pdf.editText.setFocusable(false);
                }

                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_pdf.editText.setEnabled(false);
                    view_pdf.editText.setFocusable(false);
                }

                if (join_type == 1) {
                    view_pdf.editText.setEnabled(false);
                    view_pdf.editText.setFocusable(false);
                    view_pdf.hint.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos));
                    view_pdf.hint.setTypeface(Typeface.DEFAULT_BOLD);
                    view_pdf.editText.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));

                }

                // The upload button hands the row to the listener, which is expected to fill the
                // file fields and refresh.
                view_pdf.pdf_upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.uploadFile(joinArrayList.get(position));
                    }
                });


                // Removing the file hides its name, brings back the upload button and clears the
                // Base64 content, the file name and the value. value_text is not cleared, so on
                // the next bind the row shows value_text again if it is not empty.
                view_pdf.pdf_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view_pdf.pdf_layout.setVisibility(View.GONE);
                        view_pdf.pdf_upload.setVisibility(View.VISIBLE);
                        joinArrayList.get(position).setPdf_file_base_64("");
                        joinArrayList.get(position).setPdf_file_name("");
                        joinArrayList.get(position).setValue("");
                    }
                });


                // A newly attached file (non-empty Base64) takes priority and shows its name.
                // Otherwise a non-empty value_text, apparently an already stored file, is shown.
                // If both are empty, only the upload button is visible.
                if(!joinArrayList.get(position).getPdf_file_base_64().equals("")){
                    view_pdf.pdf_layout.setVisibility(View.VISIBLE);
                    view_pdf.pdf_upload.setVisibility(View.GONE);
                    view_pdf.pdf_text.setText(joinArrayList.get(position).getPdf_file_name());
                }else{
                    if (joinArrayList.get(position).getValue_text().equals("")) {
                        view_pdf.pdf_layout.setVisibility(View.GONE);
                        view_pdf.pdf_upload.setVisibility(View.VISIBLE);
                    } else {
                        view_pdf.pdf_layout.setVisibility(View.VISIBLE);
                        view_pdf.pdf_upload.setVisibility(View.GONE);
                        view_pdf.pdf_text.setText(joinArrayList.get(position).getValue_text());
                    }
                }

                // Locked rows hide the remove icon, but the upload button and its listener stay
                // active.
                if(type == 1 && joinArrayList.get(position).getAt_join() == 2) {
                    view_pdf.pdf_close.setVisibility(View.GONE);
                }

                if(type == 2 && joinArrayList.get(position).getAt_edit_profile() == 2) {
                    view_pdf.pdf_close.setVisibility(View.GONE);
                }
                if (join_type == 1) {
                    view_pdf.pdf_close.setVisibility(View.GONE);
                }
                view_pdf.hint.setText(view_pdf.editText.getHint().toString());
                view_pdf.editText.setHint("");


                // The upload button is drawn in the event colour from PreferencesNorralix, with
                // rounded corners of radius 10 px.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(10);
                gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));

                view_pdf.pdf_upload.setBackground(gradientDrawable);

                break;

            // The submit row passes the whole list to the listener and is drawn in the event
            // colour.
            case 20:
                ViewHolderButton button = (ViewHolderButton) holder;
                button.bind(joinArrayList, listener);
                break;


            // Privacy row with a consent checkbox. Its label becomes a link to a custom policy
            // when the meetmap defines one.
            case 21:

                ViewHolderPrivacy privacy = (ViewHolderPrivacy) holder;
                privacy.bind(joinArrayList, listener);
                // LinkMovementMethod lets the links made by Html.fromHtml respond to taps.
                privacy.checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());
                // The custom policy link is used only when custom_policy is 1 and the URL is not
                // empty. Otherwise the label keeps whatever text the layout gives it.
                if (meetmap.getCustom_policy() == 1 && !meetmap.getUrl_policy().equals("")) {
                    String link = "<a href=\"" + meetmap.getUrl_policy() + "\">" + mContext.getResources().getString(R.string.join_privacy_text2) + "</a>";
                    String text = mContext.getString(R.string.join_privacy_text1);
                    // The "$privacy" placeholder in the localized sentence is replaced with the
                    // anchor, and the whole sentence is wrapped in a span before parsing. Without
                    // the placeholder, no link appears.
                    text = ("<span style=\"font-size: 15px; \"> " + text + " </span>").replace("$privacy", link);
                    privacy.checkBoxText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                }
                break;

            // Fills the six rows of the data-protection table from meetmap's JSON, with each cell
            // parsed as HTML so it can hold links.
            case 22:
                ViewHolderPrivacyTable privacyTable = (ViewHolderPrivacyTable) holder;
                privacyTable.bind(joinArrayList, listener);
                privacyTable.privacy_responsable.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTable.privacy_finalidad.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTable.privacy_legal.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTable.privacy_destinatario.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTable.privacy_rights.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTable.privacy_additional.setMovementMethod(LinkMovementMethod.getInstance());

                String privacy_responsable = privacyTable.privacy_responsable.getText().toString();
                String privacy_finalidad = privacyTable.privacy_finalidad.getText().toString();
                String privacy_legal = privacyTable.privacy_legal.getText().toString();
                String privacy_destinatario = privacyTable.privacy_destinatario.getText().toString();
                String privacy_rights = privacyTable.privacy_rights.getText().toString();
                String privacy_additional = privacyTable.privacy_additional.getText().toString();

                // Every key must be present. org.json's getString throws JSONException for a
                // missing key, as does a malformed string.
                try {
                    JSONObject jsonObject = new JSONObject(meetmap.getGdpr_table());
                    privacy_responsable = jsonObject.getString("responsable");
                    privacy_finalidad = jsonObject.getString("purpose");
                    privacy_legal = jsonObject.getString("legitimation");
                    privacy_destinatario = jsonObject.getString("recipients");
                    privacy_rights = jsonObject.getString("rights");
                    privacy_additional = jsonObject.getString("additional_info");
                }catch (JSONException e){
                    e.printStackTrace();
                    privacy_responsable = "";
                    privacy_finalidad = "";
                    privacy_legal = "";
                    privacy_destinatario = "";
                    privacy_rights = "";
                    privacy_additional = "";
                }

                privacyTable.privacy_responsable.setText(Html.fromHtml(privacy_responsable, Html.FROM_HTML_MODE_COMPACT));
                privacyTable.privacy_finalidad.setText(Html.fromHtml(privacy_finalidad, Html.FROM_HTML_MODE_COMPACT));
                privacyTable.privacy_legal.setText(Html.fromHtml(privacy_legal, Html.FROM_HTML_MODE_COMPACT));
                privacyTable.privacy_destinatario.setText(Html.fromHtml(privacy_destinatario, Html.FROM_HTML_MODE_COMPACT));
                privacyTable.privacy_rights.setText(Html.fromHtml(privacy_rights, Html.FROM_HTML_MODE_COMPACT));
                privacyTable.privacy_additional.setText(Html.fromHtml(privacy_additional, Html.FROM_HTML_MODE_COMPACT));

                break;

            // Shows the meetmap's terms text parsed as HTML with tappable links.
            case 23:
                ViewHolderPrivacyText privacyText = (ViewHolderPrivacyText) holder;
                privacyText.text.setMovementMethod(LinkMovementMethod.getInstance());
                String privacy_text = meetmap.getTerms_text();
                privacyText.text.setText(Html.fromHtml(privacy_text, Html.FROM_HTML_MODE_COMPACT));

                break;

            // Header rows show their layout unchanged. Nothing from the Join is bound.
            case 40:



                break;

            // One button links or unlinks LinkedIn, depending on whether id_linkedin is empty. The
            // explanatory description is shown only while no account is linked.
            case 50:

                ViewHolderLinkedin linkedin = (ViewHolderLinkedin) holder;

                // Both branches set a new click listener and label, so a recycled row never keeps
                // the other state's action.
                if(id_linkedin.equals("")){
                    linkedin.linkedin_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.linkLinkedin();
                        }
                    });
                    linkedin.linkedin_desc.setVisibility(View.VISIBLE);
                    linkedin.linkedin_text.setText(R.string.link_linkedin_account);
                }else{
                    linkedin.linkedin_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.unlinkLinkedin();
                        }
                    });
                    linkedin.linkedin_desc.setVisibility(View.GONE);
                    linkedin.linkedin_text.setText(R.string.unlink_linkedin_account);
                }

                break;

            default:
                break;

        }


    }

    /**
     * Counts every Join in the shared list, including button, privacy, header and LinkedIn rows.
     */
    @Override
    public int getItemCount() {
        return joinArrayList.size();
    }


    /**
     * Plain text holder. Its watcher is attached once here, and the position it writes to is
     * updated on each bind.
     */
    class ViewHolderText extends RecyclerView.ViewHolder {
        public final EditText editText;
        public final TextView hint;
        public final TextView desc;
        public final MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderText(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.dynamic_join_text);
            hint = (TextView) itemView.findViewById(R.id.dynamic_join_hint);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * Multi-line holder. The title is shown by the TextInputLayout hint, and a watcher saves typed
     * text.
     */
    class ViewHolderTextArea extends RecyclerView.ViewHolder {
        public final TextInputEditText editText;
        public final TextInputLayout inputLayout;
        public final TextView desc;
        public final MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderTextArea(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            editText = (TextInputEditText) itemView.findViewById(R.id.dynamic_join_text_area);
            inputLayout = (TextInputLayout) itemView.findViewById(R.id.dynamic_join_text_area_input);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * Shared by single choice, multiple choice and date rows. It has no watcher, because values
     * are set by dialogs and listener callbacks, not by typing.
     */
    class ViewHolderSelectable extends RecyclerView.ViewHolder {
        public final TextInputEditText editText;
        public final TextInputLayout inputLayout;
        public final TextView desc;

        public ViewHolderSelectable(View itemView) {
            super(itemView);

            editText = (TextInputEditText) itemView.findViewById(R.id.dynamic_join_selectable);
            inputLayout = (TextInputLayout) itemView.findViewById(R.id.dynamic_join_selectable_input);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
        }
    }

    /**
     * Tag row holder. The arrow is hidden in read-only mode.
     */
    class ViewHolderSelectableTags extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView desc;
        public final RecyclerView recyclerView;
        private final ImageView arrow;

        public ViewHolderSelectableTags(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.dynamic_join_tag_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.dynamic_join_tag_recycler);
            arrow = (ImageView) itemView.findViewById(R.id.dynamic_join_tag_arrow);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
        }
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public ViewHolderHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * Checkbox holder. The listener is attached in the constructor and only has its position
     * changed on bind.
     */
    class ViewHolderCheckbox extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView desc;
        public final MyCustomCheckBoxListener myCustomCheckBoxListener;


        public ViewHolderCheckbox(View itemView, MyCustomCheckBoxListener myCustomCheckBoxListener) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.dynamic_join_checkbox);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
            this.myCustomCheckBoxListener = myCustomCheckBoxListener;
            checkBox.setOnCheckedChangeListener(myCustomCheckBoxListener);

        }
    }

    /**
     * Photo holder. rotateTarget keeps a strong reference to the Picasso target while a rotate
     * load is running.
     */
    class ViewHolderPhoto extends RecyclerView.ViewHolder {
        public final CircleImageView circleImageView;
        public final ImageView rotate;
        public final TextView noImage;
        public Target rotateTarget;
        public final TextView desc;


        public ViewHolderPhoto(View itemView) {
            super(itemView);

            circleImageView = (CircleImageView) itemView.findViewById(R.id.dynamic_join_photo);
            rotate = (ImageView) itemView.findViewById(R.id.dynamic_join_rotate_img);
            noImage = (TextView) itemView.findViewById(R.id.dynamic_join_noPhoto);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
        }

        /**
         * Wires the image tap to onItemClick with this row's Join and rotate icon, and makes the
         * rotate icon visible.
         */
        public void bind(final Join join, final OnItemClickListener listener) {
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(join, rotate);
                }
            });
            rotate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * URL holder. It uses the same view ids as the plain text holder and saves typed text through
     * its watcher.
     */
    class ViewHolderUrl extends RecyclerView.ViewHolder {
        public final EditText editText;
        public final TextView hint;
        public final TextView desc;
        public final MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderUrl(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.dynamic_join_text);
            hint = (TextView) itemView.findViewById(R.id.dynamic_join_hint);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * File holder. The EditText supplies the label text and lock state, and the pdf views show
     * either the file name with a remove icon or the upload button.
     */
    class ViewHolderFile extends RecyclerView.ViewHolder {
        public final EditText editText;
        public final TextView hint;
        public final TextView desc;
        public final MyCustomEditTextListener myCustomEditTextListener;
        private final TextView pdf_text;
        private final ImageView pdf_close;
        private final LinearLayout pdf_upload;
        private final RelativeLayout pdf_layout;

        public ViewHolderFile(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.dynamic_join_text);
            hint = (TextView) itemView.findViewById(R.id.dynamic_join_hint);
            desc = (TextView) itemView.findViewById(R.id.dynamic_join_desc);
            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(myCustomEditTextListener);
            pdf_text = (TextView) itemView.findViewById(R.id.dynamic_join_pdf_text);
            pdf_layout = (RelativeLayout) itemView.findViewById(R.id.dynamic_join_pdf_layout);
            pdf_close = (ImageView) itemView.findViewById(R.id.dynamic_join_pdf_close);
            pdf_upload = (LinearLayout) itemView.findViewById(R.id.dynamic_join_pdf_upload);

        }


    }

    /**
     * Submit button holder. Its colour and click action are set on each bind.
     */
    class ViewHolderButton extends RecyclerView.ViewHolder {
        public final Button button;

        public ViewHolderButton(View itemView) {
            super(itemView);

            button = (Button) itemView.findViewById(R.id.dynamic_join_button);
        }

        /**
         * The list passed in is the shared static list, so the listener receives every field with
         * its current value.
         */
        public void bind(final ArrayList<Join> joinArrayList, final OnItemClickListener listener) {
            button.setBackgroundColor(PreferencesNorralix.getColor(mContext));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(joinArrayList);
                }
            });
        }
    }

    class ViewHolderPrivacy extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView checkBoxText;

        public ViewHolderPrivacy(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.dynamic_join_checkbox);
            checkBoxText = (TextView) itemView.findViewById(R.id.dynamic_join_checkbox_text);
        }

        /**
         * Replaces the checkbox listener on each bind, so a recycled holder never keeps an older
         * listener.
         */
        public void bind(final ArrayList<Join> joinArrayList, final OnItemClickListener listener) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckboxListener(isChecked);
                }
            });
        }
    }

    /**
     * Holder for the six data-protection table cells.
     */
    class ViewHolderPrivacyTable extends RecyclerView.ViewHolder {
        public final TextView privacy_responsable;
        public final TextView privacy_finalidad;
        public final TextView privacy_legal;
        public final TextView privacy_destinatario;
        public final TextView privacy_rights;
        public final TextView privacy_additional;

        public ViewHolderPrivacyTable(View itemView) {
            super(itemView);

            privacy_responsable = (TextView) itemView.findViewById(R.id.join_privacy_responsable);
            privacy_finalidad = (TextView) itemView.findViewById(R.id.join_privacy_finalidad);
            privacy_legal = (TextView) itemView.findViewById(R.id.join_privacy_legal);
            privacy_destinatario = (TextView) itemView.findViewById(R.id.join_privacy_destinatario);
            privacy_rights = (TextView) itemView.findViewById(R.id.join_privacy_rights);
            privacy_additional = (TextView) itemView.findViewById(R.id.join_privacy_additional);
        }

        public void bind(final ArrayList<Join> joinArrayList, final OnItemClickListener listener) {
        }
    }

    class ViewHolderPrivacyText extends RecyclerView.ViewHolder {
        public final TextView text;

        public ViewHolderPrivacyText(View itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.dynamic_join_privacy_text);
        }

    }

    class ViewHolderLinkedin extends RecyclerView.ViewHolder {
        private final LinearLayout linkedin_button;
        private final TextView linkedin_text;
        private final TextView linkedin_desc;

        public ViewHolderLinkedin(View itemView) {
            super(itemView);

            linkedin_button = (LinearLayout) itemView.findViewById(R.id.join_linkedin_button);
            linkedin_text = (TextView) itemView.findViewById(R.id.join_linkedin_button_text);
            linkedin_desc = (TextView) itemView.findViewById(R.id.join_linkedin_desc);

        }

    }

    /**
     * Saves typed text. Each text-like holder owns one instance, and its position is refreshed on
     * every bind before any setText.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        /**
         * Writes the full current text into the Join as its value on every change, including
         * changes caused by setText during bind.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            joinArrayList.get(position).setValue(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Saves checkbox state as "1" when checked and "0" when unchecked, into the Join at the
     * position set by the last bind.
     */
    private class MyCustomCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                joinArrayList.get(position).setValue("1");
            else
                joinArrayList.get(position).setValue("0");

        }
    }

    /**
     * Changes read-only mode without notifying the adapter, so the caller must refresh (for
     * example with notifyDataSetChanged) for bound rows and view types to change.
     */
    void setJoinType(int join_type) {
        this.join_type = join_type;
    }
}
