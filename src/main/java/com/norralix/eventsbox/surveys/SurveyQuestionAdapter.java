/*
 * Renders one survey's questions as mixed rows, choosing the row kind from each question's type: 0
 * text, 1 rating, 2 choice, 10 title and 20 button, with any other type drawn as text. Answers are
 * written straight back into the SurveyQuestion objects in the list the caller passed in. Text
 * goes through a watcher that tracks the bound position, a choice stores the checked radio id, and
 * a rating stores the rounded star count. The button row hands that same list to the listener, so
 * the caller reads the answers from the objects it supplied.
 */
package com.norralix.eventsbox.surveys;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.util.ArrayList;
import java.util.Map;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final ArrayList<SurveyQuestion> surveyArrayList;
    private final OnItemClickListener listener;

    public SurveyQuestionAdapter(Context context, ArrayList<SurveyQuestion> surveyArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The question's type number is used directly as the view type, and onCreateViewHolder and
        // onBindViewHolder switch on the same values.
        return surveyArrayList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewText = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_text, parent, false);

        MyCustomEditTextListener myCustomEditTextListenerText = new MyCustomEditTextListener();

        View viewChoice = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_choice, parent, false);

        View viewRating = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_survey_rating, parent, false);

        View viewButton = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_button, parent, false);

        View viewTitle = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_survey_title, parent, false);

        switch (viewType) {
            case 0:
                return new ViewHolderText(viewText, myCustomEditTextListenerText);
            case 1:
                return new ViewHolderRating(viewRating);
            case 2:
                return new ViewHolderChoice(viewChoice);
            case 10:
                return new ViewHolderTitle(viewTitle);
            case 20:
                return new ViewHolderButton(viewButton);
            default:
                return new ViewHolderText(viewText, myCustomEditTextListenerText);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SurveyQuestion surveyQuestion = surveyArrayList.get(position);

        switch (holder.getItemViewType()) {
            case 0:
                ViewHolderText holderText = (ViewHolderText) holder;
                // The position must be updated before setText below, because setText fires
                // onTextChanged. Otherwise a recycled holder would write this question's text into
                // the question it showed before.
                holderText.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
                if(surveyQuestion.getRequired() == 1) {
                    ((ViewHolderText) holder).textView.setText(surveyQuestion.getQuestion() + "*");
                } else {
                    ((ViewHolderText) holder).textView.setText(surveyQuestion.getQuestion());
                }
                // Shows the question's stored value. Later typing stores the untrimmed text
                // through the watcher.
                holderText.editText.setText(surveyQuestion.getValue());
                break;
            case 2:
                ViewHolderChoice holderChoice = (ViewHolderChoice) holder;

                if(surveyQuestion.getRequired() == 1) {
                    holderChoice.textView.setText(surveyQuestion.getQuestion() + "*");
                } else {
                    holderChoice.textView.setText(surveyQuestion.getQuestion());
                }

                // Holders are recycled, so any radio buttons from an earlier question are cleared
                // before this question's options are added.
                holderChoice.radioGroup.removeAllViews();
                if(surveyQuestion.getOptionMap() != null) {
                    for (int p = 0; p <= surveyQuestion.getOptionMap().size() - 1; p++) {
                        RadioButton rb = new RadioButton(mContext);
                        // The radio id is the option's "id" parsed as an int, so the value stored
                        // on check is that id. For example, option {"id":"7","text":"Yes"} stores
                        // "7", and a non-numeric id throws NumberFormatException here.
                        rb.setId(Integer.parseInt(surveyQuestion.getOptionMap().get(p).get("id")));
                        rb.setText(surveyQuestion.getOptionMap().get(p).get("text"));
                        ((ViewHolderChoice) holder).radioGroup.addView(rb);
                    }
                }
                // A new listener replaces the one from the previous bind, so a check always writes
                // to the question bound now.
                holderChoice.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        surveyQuestion.setValue(String.valueOf(checkedId));
                    }
                });
                break;
            case 1:
                ViewHolderRating holderRating = (ViewHolderRating) holder;

                if(surveyQuestion.getRequired() == 1) {
                    holderRating.textView.setText(surveyQuestion.getQuestion() + "*");
                } else {
                    holderRating.textView.setText(surveyQuestion.getQuestion());
                }
                // Detaching the listener first keeps setNumStars and setRating from firing it,
                // which would write this programmatic rating into the question from the previous
                // bind.
                holderRating.ratingBar.setOnRatingBarChangeListener(null);
                holderRating.ratingBar.setNumStars(surveyQuestion.getStars());
                holderRating.ratingBar.setStepSize(1.0f);
                // An empty value shows zero stars; otherwise the stored text is parsed, for
                // example "3" shows 3.0.
                holderRating.ratingBar.setRating(surveyQuestion.getValue().isEmpty()
                        ? 0f : Float.parseFloat(surveyQuestion.getValue()));
                holderRating.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The step size is 1, and rounding still turns the float into a whole
                        // count, so 3.0 is stored as "3".
                        int mRating = Math.round(rating);
                        surveyQuestion.setValue(String.valueOf(mRating));
                    }
                });
                break;
            case 10:
                ViewHolderTitle holderTitle = (ViewHolderTitle) holder;
                // Title rows use the color stored in preferences as their background.
                holderTitle.textView.setBackgroundColor(PreferencesNorralix.getColor(mContext));
                holderTitle.textView.setText(surveyQuestion.getQuestion());
                break;
            case 20:
                ((ViewHolderButton) holder).bind(surveyArrayList, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return surveyArrayList.size();
    }

    /**
     * Implemented by the caller to receive the answered list when the button row is tapped.
     */
    public interface OnItemClickListener {
        void onButtonClick(ArrayList<SurveyQuestion> surveyQuestions);
    }

    /**
     * The watcher is attached once when the holder is created; each bind only changes the position
     * it writes to.
     */
    class ViewHolderText extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final EditText editText;
        public final MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolderText(View view, MyCustomEditTextListener myCustomEditTextListener) {
            super(view);
            editText = (EditText) view.findViewById(R.id.item_survey_text);
            textView = (TextView) view.findViewById(R.id.item_survey_title);

            this.myCustomEditTextListener = myCustomEditTextListener;
            editText.addTextChangedListener(myCustomEditTextListener);
        }
    }

    class ViewHolderRating extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final RatingBar ratingBar;

        public ViewHolderRating(View view) {
            super(view);
            ratingBar = (RatingBar) view.findViewById(R.id.item_survey_rating);
            textView = (TextView) view.findViewById(R.id.item_survey_title);
        }
    }

    class ViewHolderChoice extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final RadioGroup radioGroup;

        public ViewHolderChoice(View view) {
            super(view);
            radioGroup = (RadioGroup) view.findViewById(R.id.item_survey_choice);
            textView = (TextView) view.findViewById(R.id.item_survey_title);
        }
    }

    class ViewHolderTitle extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolderTitle(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.item_survey_title_type);
        }
    }

    class ViewHolderButton extends RecyclerView.ViewHolder {
        public final Button button;

        public ViewHolderButton(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.item_survey_button);
        }

        public void bind(final ArrayList<SurveyQuestion> surveyQuestionArrayList, final OnItemClickListener listener) {
            // The button takes the preference color at 0.8 alpha, and the click listener is
            // replaced on each bind.
            button.setBackgroundColor(PreferencesNorralix.getColor(mContext));
            button.setAlpha(0.8f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(surveyQuestionArrayList);
                }
            });
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final EditText text;
        public final RatingBar ratingBar;
        public final RadioGroup radioGroup;
        public Button button;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_survey_title);
            text = (EditText) view.findViewById(R.id.item_survey_text);
            ratingBar = (RatingBar) view.findViewById(R.id.item_survey_rating);
            radioGroup = (RadioGroup) view.findViewById(R.id.item_survey_choice);
        }

        public void bind(final SurveyQuestion survey, final OnItemClickListener listener) {
        }
    }

    /**
     * One instance belongs to each text holder. onTextChanged writes the full current text into
     * the question at the last bound adapter position, replacing the stored value on every
     * keystroke.
     */
    private class MyCustomEditTextListener implements TextWatcher {

        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            surveyArrayList.get(position).setValue(charSequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // no op
        }
    }
}
