/*
 * Binds a list of notifications to RecyclerView rows, turning message text into clickable links
 * and grouping rows by day. onBindViewHolder rewrites each message as HTML: tokens matching an
 * in-app keyword (alone or followed by "#...") become anchors to a linkMenu URL, and words
 * starting with http(s) become anchors to themselves. setLinkOnText then swaps the resulting
 * URLSpans for ClickableSpans that hand the URL to the listener's onLinkClick. A day header and a
 * separator are shown by comparing the date part of neighbouring rows, and the time column shows
 * the age relative to the stored server date.
 */
package com.norralix.eventsbox.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.model.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    public String[] links = {"@agenda",
            "@speakers",
            "@contact",
            "@documents",
            "@videos",
            "@sponsors",
            "@exhibitors",
            "@abstracts",
            "@products",
            "@iMaps",
            "@news",
            "@surveys",
            "@gallery",
            "@polls",
            "@qa",
            "@channels",
            "@meetings",
            "@leadScanner",
            "@quiz",
            "@game_qr",
            "@gamification",
            "@gamaction",
            "@info",
            "@chat",
            "@myDocuments"};

    /**
     * Held by reference from the constructor; item count and neighbour lookups in onBindViewHolder
     * read it directly.
     */
    private final ArrayList<Notification> notificationArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title, date, hour, titleLink;
        public final ConstraintLayout header;
        public final View separator;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_text);
            date = view.findViewById(R.id.notification_date);
            hour = view.findViewById(R.id.notification_hour);
            header = view.findViewById(R.id.headerNoti);
            separator = view.findViewById(R.id.separatorNoti);
            titleLink = view.findViewById(R.id.notification_text_link);
        }

        /**
         * setOnClickListener replaces any earlier listener, so a recycled holder always reports
         * the notification it was last bound to.
         */
        public void bind(final Notification notification, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(notification);
                }
            });
        }
    }

    public NotificationsAdapter(Context context, ArrayList<Notification> notificationArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.notificationArrayList = notificationArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Rebuilds the text in a SpannableStringBuilder, replaces every URLSpan with a listener-backed
     * span, and sets LinkMovementMethod so the spans receive taps instead of the text just
     * displaying them.
     */
    protected void setLinkOnText(TextView text) {
        CharSequence textContent = text.getText();
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(textContent);
        URLSpan[] urls = strBuilder.getSpans(0, textContent.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            detectLinkClick(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Start, end and flags are read before removeSpan because a detached span no longer has a
     * position; the new span covers the same range with the same flags, so a tap reports the
     * anchor's URL to onLinkClick rather than opening it.
     */
    private void detectLinkClick(SpannableStringBuilder strBuilder, final URLSpan span) {
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        final int flags = strBuilder.getSpanFlags(span);
        strBuilder.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                listener.onLinkClick(url);
            }
        }, start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Notification item = notificationArrayList.get(position);
        holder.bind(item, listener);
        holder.title.setText(item.getMessage());
        setLinkclickEvent(holder.title, new HandleLinkClickInsideTextView() {
            @Override
            public void onLinkClicked(String url) {
                listener.onLinkClick(url);
            }
        });
        holder.title.setVisibility(View.VISIBLE);
        holder.titleLink.setVisibility(View.GONE);

        ArrayList<String> linksList = new ArrayList<>();
        ArrayList<String> httpList = new ArrayList<>();

        // Punctuation ,.:() is turned into spaces first, so "(@agenda#5)." yields the word
        // "@agenda#5"; a word appearing twice is added twice.
        for (String word : item.getMessage().replaceAll("[,.:()]", " ").split(" ")) {
            for (String link : links) {
                if (word.equals(link)) {
                    linksList.add(word);
                    break;
                }
                if (word.contains(link+"#")) {
                    linksList.add(word);
                    break;
                }
            }
        }

        for (String word : item.getMessage().split(" ")) {
            if (word.startsWith("https://") || word.startsWith("http://")) {
                httpList.add(word);
            }
        }

        holder.titleLink.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.GONE);
        holder.titleLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The raw message is passed to Html.fromHtml below, so any markup already in it is
        // rendered as HTML too.
        String newString = item.getMessage();

        for (String linkLocal : linksList) {
            String linkLocalHttps = "https://eventapp.example/linkMenu/" + linkLocal;
            String ahref = "<a style=\"text-decoration:blue; " + "\" href=\"" + linkLocalHttps + "\">"
                    + linkLocal + "</a>";

            String replace = "<span style=\"font-size: 16px; \"> " + ahref + " </span>";
            // The lookarounds require the token to sit at the start or end or next to whitespace
            // or ,.:(), the same characters stripped when collecting it; a repeated token is not
            // matched again inside an inserted anchor because there it follows "/" or ">".
            // quoteReplacement keeps any $ or \ in the token literal.
            newString = newString.replaceAll("(?<![^\\s,.:()])" + Pattern.quote(linkLocal) + "(?![^\\s,.:()])",
                    Matcher.quoteReplacement(replace));
        }

        for (String linkLocal : httpList) {
            String ahref = "<a style=\"text-decoration:blue; " + "\" href=\"" + linkLocal + "\">"
                    + linkLocal + "</a>";

            String replace = "<span style=\"font-size: 16px; \"> " + ahref + " </span>";
            // Matches only whole whitespace-delimited words, so URLs already inside an href
            // (preceded by a quote) are not wrapped a second time.
            newString = newString.replaceAll("(?<!\\S)" + Pattern.quote(linkLocal) + "(?!\\S)",
                    Matcher.quoteReplacement(replace));
        }
        holder.titleLink.setText(Html.fromHtml(newString, Html.FROM_HTML_MODE_COMPACT));

        setLinkOnText(holder.titleLink);

        // The local date is expected as "yyyy-MM-dd HH:mm:ss"; array[0] is its date part, which
        // alone decides day grouping.
        if (item.getDateLocal(mContext) != null) {
            String[] array = item.getDateLocal(mContext).split("\\s+");
            holder.hour.setText(parseDate(item.getDateLocal(mContext)));

            try {
                // If parsing fails the date view is left unchanged, which on a recycled holder
                // keeps the previous row's text.
                holder.date.setText(parseFecha(item.getDateLocal(mContext)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (position > 0) { //there is a item before this one
                Notification preItem = notificationArrayList.get(position - 1);
                // A neighbouring row without a date counts as a different day.
                String preDate = preItem.getDateLocal(mContext);
                String[] array2 = preDate != null ? preDate.split("\\s+") : null;

                // The header marks the first row of each day.
                if (array2 == null || !array[0].equalsIgnoreCase(array2[0])) {
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                }

            } else { //it's the first one
                holder.header.setVisibility(View.VISIBLE);
            }

            // The separator is shown only when the next row falls on the same day, so the last row
            // of each day and the last row overall have none.
            if (!(position == (notificationArrayList.size() - 1))) { //there is a item after this one
                Notification postItem = notificationArrayList.get(position + 1);
                String postDate = postItem.getDateLocal(mContext);
                String[] array2 = postDate != null ? postDate.split("\\s+") : null;

                if (array2 == null || !array[0].equalsIgnoreCase(array2[0])) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }

            } else { //it's the last one
                holder.separator.setVisibility(View.GONE);
            }
        } else {
            // Undated rows clear both texts and hide header and separator so nothing stale remains
            // on a recycled holder.
            holder.hour.setText("");
            holder.date.setText("");
            holder.header.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }
    }

    /**
     * Formats as day-of-month, the R.string.of text, the full month name in the default locale, a
     * comma and the year; parse failure propagates as ParseException.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatoDelTexto.parse(fecha);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DATE) + " " + mContext.getString(R.string.of) + " " + new SimpleDateFormat("MMMM").format(c.getTime()) + ", " + c.get(Calendar.YEAR);
    }

    /**
     * Returns a relative-age string from the server date minus the notification date, or "" when
     * the date cannot be parsed.
     */
    private String parseDate(String date) {
        String parsedDate = "";

        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat timelineFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date dateCurrent = PreferencesApp.getServerDateDate(mContext);
            Date date1 = timelineFormat.parse(date);

            long difference = dateCurrent.getTime() - date1.getTime();
            // Whole days, hours modulo 24 and minutes modulo 60; e.g. 90 minutes gives days 0,
            // hours 1, minutes 30, so time_hour with $time = 1 is shown.
            int days = (int) (difference / (24 * 60 * 60 * 1000L));
            int hours = (int) (difference / (60 * 60 * 1000L) % 24);
            int minutes = (int) (difference / (60 * 1000L) % 60);
            int seconds = (int) (difference / 1000) % 60;

            // Within a day, under one minute shows time_seconds, otherwise minutes or hours; past
            // a day, exactly 1 day uses time_day, 2 to 7 use time_days, and more than 7 use
            // time_more (26 hours gives days 1, so time_day).
            if (days == 0) {
                if (hours == 0) {
                    if (minutes < 1) {
                        parsedDate = mContext.getString(R.string.time_seconds);
                    } else if (minutes == 1) {
                        parsedDate = mContext.getString(R.string.time_minute).replace("$time", String.valueOf(minutes));
                    } else {
                        parsedDate = mContext.getString(R.string.time_minutes).replace("$time", String.valueOf(minutes));
                    }
                } else {
                    if (hours == 1) {
                        parsedDate = mContext.getString(R.string.time_hour).replace("$time", String.valueOf(hours));
                    } else {
                        parsedDate = mContext.getString(R.string.time_hours).replace("$time", String.valueOf(hours));
                    }
                }
            } else {
                if (days == 1) {
                    parsedDate = mContext.getString(R.string.time_day).replace("$time", String.valueOf(days));

                } else if (days > 7) {
                    parsedDate = mContext.getString(R.string.time_more);
                } else {
                    parsedDate = mContext.getString(R.string.time_days).replace("$time", String.valueOf(days));
                }
            }
        } catch (ParseException ignored) {
        }
        return parsedDate;
    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    /**
     * Find the URLs in the given TextView, make them clickable links
     */
    public static void setLinkclickEvent(final TextView tv, final HandleLinkClickInsideTextView clickInterface) {

        // Span text is taken from this snapshot so it lines up with matcher offsets.
        String cnt = tv.getText().toString();

        String regex = "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(tv.getText());

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // Built from the view's current text, which already carries spans set in earlier
            // iterations, so each pass adds one span without losing the previous ones.
            SpannableString styledString = new SpannableString(tv.getText());

            InternalURLSpan span = new InternalURLSpan();
            span.setText(cnt.substring(start, end));
            span.setClickInterface(clickInterface);
            styledString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv.setText(styledString);
        }

        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setFocusable(false);

    }

    /**
     * Carries the matched URL text and a callback; setClickInterface must be called before a tap,
     * since onClick passes getText() straight to it.
     */
    public static class InternalURLSpan extends ClickableSpan {
        private HandleLinkClickInsideTextView clickInterface;
        private String text;

        @Override
        public void onClick(View widget) {
            getClickInterface().onLinkClicked(getText());
        }

        public void setText(String textString) {
            text = textString;
        }

        public String getText() {
            return text;
        }

        public void setClickInterface(HandleLinkClickInsideTextView clickInterface) {
            this.clickInterface = clickInterface;
        }

        public HandleLinkClickInsideTextView getClickInterface() {
            return clickInterface;
        }
    }

    /**
     * Callback used by setLinkclickEvent's spans with the matched URL text.
     */
    public interface HandleLinkClickInsideTextView {
        void onLinkClicked(String url);
    }

    /**
     * onItemClick fires on a row tap; onLinkClick receives the href of a tapped link, either a
     * linkMenu URL or a web URL.
     */
    public interface OnItemClickListener {
        void onItemClick(Notification notification);

        void onLinkClick(String link);
    }
}
