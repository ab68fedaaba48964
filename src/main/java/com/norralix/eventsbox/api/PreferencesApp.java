/*
 * Gathers static app helpers. Boolean "open" flags, one per section, live in a private
 * SharedPreferences file. The other helpers open links in a Custom Tab, switch the app locale,
 * read the device UTC offset and the current time, detect tablets, block copy and paste in an
 * EditText, and clean HTML with Jsoup. Unset flags read as false, and resetOpen clears all seven
 * at once. Beyond that preferences file, the class keeps no state.
 */
package com.norralix.eventsbox.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.os.LocaleListCompat;

import com.norralix.eventsbox.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class PreferencesApp {

    private static final String SHARED_PREFS_FILE = "PrefsNorralix";
    /**
     * Stored preference keys, one per section flag; changing a value orphans whatever is already
     * saved under the old key.
     */
    private static final String KEY_AGENDA = "agenda";
    private static final String KEY_SPEAKERS = "speakers";
    private static final String KEY_SPONSORS = "sponsors";
    private static final String KEY_DOCS = "docs";
    private static final String KEY_SURVEYS = "surveys";
    private static final String KEY_ESURVEYS = "esurveys";
    private static final String KEY_EXHIBITORS = "exhibitors";


    /**
     * Every flag lives in the one app-private "PrefsNorralix" file.
     */
    private static SharedPreferences getSettings(Context c) {
        return c.getSharedPreferences( SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    private static void addValue(String what, boolean value, Context c) {
        SharedPreferences.Editor edit = getSettings(c).edit();
            edit.putBoolean(what, value);
            edit.apply();
    }

    /**
     * Writes false for each of the seven keys instead of removing them; the getters default to
     * false, so both read the same.
     */
    public static void resetOpen (Context c) {
        PreferencesApp.setAgendaOpen(c, false);
        PreferencesApp.setDocsOpen(c, false);
        PreferencesApp.setSurveysOpen(c, false);
        PreferencesApp.setESurveysOpen(c, false);
        PreferencesApp.setSpeakersOpen(c, false);
        PreferencesApp.setSponsorsOpen(c, false);
        PreferencesApp.setExhibitorsOpen(c, false);
    }

    public static boolean getAgendaOpen(Context c) {
        return getSettings(c).getBoolean(KEY_AGENDA, false);
    }
    public static void setAgendaOpen(Context c, boolean value) {
        addValue(KEY_AGENDA, value, c);
    }


    public static boolean getSpeakersOpen(Context c) {
        return getSettings(c).getBoolean(KEY_SPEAKERS, false);
    }
    public static void setSpeakersOpen(Context c, boolean value) {
        addValue(KEY_SPEAKERS, value, c);
    }


    public static boolean getSponsorsOpen(Context c) {
        return getSettings(c).getBoolean(KEY_SPONSORS, false);
    }
    public static void setSponsorsOpen(Context c, boolean value) {
        addValue(KEY_SPONSORS, value, c);
    }


    public static boolean getDocsOpen(Context c) {
        return getSettings(c).getBoolean(KEY_DOCS, false);
    }
    public static void setDocsOpen(Context c, boolean value) {
        addValue(KEY_DOCS, value, c);
    }


    public static boolean getSurveysOpen(Context c) {
        return getSettings(c).getBoolean(KEY_SURVEYS, false);
    }
    public static void setSurveysOpen(Context c, boolean value) {
        addValue(KEY_SURVEYS, value, c);
    }


    public static boolean getESurveysOpen(Context c) {
        return getSettings(c).getBoolean(KEY_ESURVEYS, false);
    }
    public static void setESurveysOpen(Context c, boolean value) {
        addValue(KEY_ESURVEYS, value, c);
    }


    public static boolean getExhibitorsOpen(Context c) {
        return getSettings(c).getBoolean(KEY_EXHIBITORS, false);
    }
    public static void setExhibitorsOpen(Context c, boolean value) {
        addValue(KEY_EXHIBITORS, value, c);
    }


    /**
     * Empty text returns early, and text URLUtil rejects is dropped silently. The Custom Tab
     * toolbar takes the stored event colour, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context launch it.
     */
    public static void openUrl(String url, Context context) {

        if (url.equals("")) {
            return;
        }

        if (URLUtil.isValidUrl( url)) {

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setToolbarColor(PreferencesNorralix.getColor(context));

            CustomTabsIntent customTabsIntent = builder.build();

            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));

        }

    }


    public static void setLocale (Context mContext, String lang)
    {
        // The forced language is applied before the empty check, so this event switches to English
        // even when an empty lang is passed.
        if (PreferencesNorralix.getIdEvent(mContext) == URLS.BMW_EVENT) {
            // This event is always shown in English
            lang ="en";
        }

        if (lang.equals("")) {
            return;
        }

        Locale myLocale = new Locale(lang.toLowerCase());
        // The JVM default changes too, and ParseLocalTime switches on that default, so date text
        // follows the new language.
        Locale.setDefault(myLocale);

        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);

        // AppCompat per-app locales are set only on SDK levels from TIRAMISU up. Lower levels rely
        // on the resource configuration update alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(myLocale.getLanguage()));
        }

    }


    /**
     * Same "ZZZZZ" pattern ParseLocalTime uses, e.g. "+02:00" on a device two hours ahead of UTC.
     */
    public static String getLocalUTC() {
        Date date = new Date();
        return new SimpleDateFormat("ZZZZZ").format(date);
    }


    /**
     * Formats the current moment and parses it back at seconds precision, so the result is "now"
     * with its milliseconds dropped; on failure the unrounded moment is returned.
     */
    public static Date getServerDateDate(Context mContext) {
        String serveurUTC = PreferencesNorralix.getEventUTC(mContext);
        Date localTime = new Date();
        Date dateserver = new Date();

        try {

            // It is important to indicate the formatting type to make the parsing
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date_server = dt.format(new Date());
            dateserver = dt.parse(date_server);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateserver;
    }


    public static boolean isTablet(Context mContext) {
        // Reads a boolean resource, which resource qualifiers can set per screen size.
        return mContext.getResources().getBoolean(R.bool.isTablet);
    }


    public static void disableCopyPaste(EditText myEditText) {

        // Returning false from onCreateActionMode keeps the selection menu from opening at all.
        myEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Disabling long clicks removes the other usual path to selection and paste.
        myEditText.setLongClickable(false);

    }


    public static String sanitizeHtml(String html) {
        // Whitelist.basic keeps simple text formatting and links and strips scripts and other
        // tags.
        return Jsoup.clean(html, Whitelist.basic());
    }


}
