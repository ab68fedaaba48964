/*
 * Keeps the user's favorite ids for six categories (speakers, exhibitors, sponsors, sessions,
 * attendees, products) in one private SharedPreferences file, each as a single comma-joined
 * string. Every add or delete reads that string, splits it on commas, drops empty entries, changes
 * the list and joins it back before writing it through addValue. Sessions differ: their getter
 * appends the fixed URLS.king_agenda ids to the stored list, while session add and delete work on
 * the raw stored value only, so those ids are never written.
 */
package com.norralix.eventsbox.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PreferencesFavs {

    /**
     * Name of the single preferences file that holds every favorites key below.
     */
    private static final String PREF_FILE_OPEN = "favorites";

    /**
     * These key strings are what is persisted on the device, so changing any constant's text
     * leaves lists saved under the old text unreachable.
     */
    private static final String KEY_FAV_SPEAKERS = "fav_speakers";
    private static final String KEY_FAV_EXHIBITORS = "fav_exhibitors";
    private static final String KEY_FAV_SPONSORS = "fav_sponsors";
    private static final String KEY_FAV_SESSIONS = "fav_session";
    private static final String KEY_FAV_ATTENDEES = "fav_attenees";
    private static final String KEY_FAV_PRODUCTS = "fav_products";


    /* Metodos Básicos de Preferencias */

    private static SharedPreferences getSettings(Context context) {
        SharedPreferences settings;
        // Every read and write looks the file up again here, so no preferences instance is kept in
        // this class.
        settings = context.getSharedPreferences(PREF_FILE_OPEN, Context.MODE_PRIVATE);
        return settings;

    }

    private static void addValue(String key, String value, Context context) {

        SharedPreferences.Editor editor;
        editor = getSettings(context).edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getter sees the new string but no success or failure is reported.
        editor.apply();

    }

    /* Fin Metodos básicos */

    public static void resetFavs(Context context) {
        // Each list is set to the empty string, which every getter treats like a missing key;
        // getFavSessions still returns the king_agenda ids after a reset.
        setFavSpeakers(context, "");
        setFavsponsors(context, "");
        setFavProducts(context, "");
        setFavSessions(context, "");
        setFavAttendees(context, "");
        setFavExhibitors(context, "");
    }

    public static String getFavAttendees(Context context) {
        // Returns "" when the key has never been written.
        return getSettings(context).getString(KEY_FAV_ATTENDEES, "");
    }

    public static void setFavAttendees(Context context, String value) {
        addValue(KEY_FAV_ATTENDEES, value, context);
    }

    public static void addFavoriteAttendee(Context context, int value) {

        ArrayList<String> favorites;

        // Splitting "" yields one empty element, [""], so the empty-entry removal below is what
        // turns an unset value into an empty list.
        String[] aux = getFavAttendees(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        // Example: stored "" becomes [""], then [], and adding 5 stores "5" instead of ",5".
        favorites.removeIf(x -> x.equals(""));

        // No duplicate check is made, so adding 5 to "5" stores "5,5".
        favorites.add(String.valueOf(value));

        String nuevos = TextUtils.join(",", favorites);

        setFavAttendees(context, nuevos);
    }

    public static void deleteFavoriteAttendee(Context context, int value) {

        ArrayList<String> favorites;
        String[] aux = getFavAttendees(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));


        // indexOf matches the id's decimal string and returns the first match, so deleting 5 from
        // "5,5" leaves "5".
        int index = favorites.indexOf(String.valueOf(value));

        // When the id is absent nothing is written.
        if (index >= 0) {
            favorites.remove(index);
            setFavAttendees(context, TextUtils.join(",", favorites));
        }
    }

    public static String getFavSpeakers(Context context) {
        // Only this getter trims, and only the ends of the whole string; inner entries keep any
        // spaces, so " 3, 4" splits into "3" and " 4".
        return getSettings(context).getString(KEY_FAV_SPEAKERS, "").trim();
    }

    public static void setFavSpeakers(Context context, String value) {
        addValue(KEY_FAV_SPEAKERS, value, context);
    }

    public static void addFavoriteSpeaker(Context context, int value) {

        ArrayList<String> favorites;
        String[] aux = getFavSpeakers(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        // Appended at the end, so list order is insertion order.
        favorites.add(String.valueOf(value));

        String nuevos = TextUtils.join(",", favorites);
        setFavSpeakers(context, nuevos);
    }


    public static void deleteFavoriteSpeaker(Context context, int value) {

        ArrayList<String> favorites;
        String[] aux = getFavSpeakers(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));


        int index = favorites.indexOf(String.valueOf(value));

        if (index >= 0) {
            favorites.remove(index);
            // An index-based remove, so only that one entry goes.
            setFavSpeakers(context, TextUtils.join(",", favorites));
        }
    }


    public static String getFavsponsors(Context context) {
        return getSettings(context).getString(KEY_FAV_SPONSORS, "");
    }

    public static void setFavsponsors(Context context, String value) {
        addValue(KEY_FAV_SPONSORS, value, context);
    }

    public static void addFavoriteSponsor(Context context, int value) {

        ArrayList<String> favorites;

        // Same parse as the other categories: split, drop empty entries, then change.
        String[] aux = getFavsponsors(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        favorites.add(String.valueOf(value));

        String nuevos = TextUtils.join(",", favorites);
        setFavsponsors(context, nuevos);

    }

    public static void deleteFavoriteSponsor(Context context, int value) {

        ArrayList<String> favorites;

        String[] aux = getFavsponsors(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));
        // Returns -1 when the id is not stored, which skips the write below.
        int index = favorites.indexOf(String.valueOf(value));

        if (index >= 0) {
            favorites.remove(index);
            setFavsponsors(context, TextUtils.join(",", favorites));

        }

    }


    public static String getFavExhibitors(Context context) {
        return getSettings(context).getString(KEY_FAV_EXHIBITORS, "");
    }

    public static void setFavExhibitors(Context context, String value) {
        addValue(KEY_FAV_EXHIBITORS, value, context);
    }

    public static void addFavoriteExhibitor(Context context, int value) {
        ArrayList<String> favorites;

        String[] aux = getFavExhibitors(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        favorites.add(String.valueOf(value));
        // With one entry the joined string equals String.valueOf(value), so both branches store
        // the same form, e.g. "9" or "3,9".
        if (favorites.size() == 1) {
            setFavExhibitors(context, String.valueOf(value));

        } else {
            String nuevos = TextUtils.join(",", favorites);
            setFavExhibitors(context, nuevos);
        }

    }


    public static void deleteFavoriteExhibitor(Context context, int value) {

        ArrayList<String> favorites;

        String[] aux = getFavExhibitors(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        int index = favorites.indexOf(String.valueOf(value));

        if (index >= 0) {
            favorites.remove(index);
            // Deleting the last id stores "", read back as an empty list.
            setFavExhibitors(context, TextUtils.join(",", favorites));
        }

    }


    public static String getFavProducts(Context context) {
        return getSettings(context).getString(KEY_FAV_PRODUCTS, "");
    }

    public static void setFavProducts(Context context, String value) {
        addValue(KEY_FAV_PRODUCTS, value, context);
    }

    public static void addFavoriteProduct(Context context, int value) {
        ArrayList<String> favorites;

        String[] aux = getFavProducts(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        favorites.add(String.valueOf(value));

        String nuevos = TextUtils.join(",", favorites);

        setFavProducts(context, nuevos);

    }

    /**
     * Removes one occurrence of the id, as in the other categories.
     */
    public static void deleteFavoriteProducts(Context context, int value) {

        ArrayList<String> favorites;

        String[] aux = getFavProducts(context).split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        int index = favorites.indexOf(String.valueOf(value));

        if (index >= 0) {
            favorites.remove(index);
            // Written only when the id was found.
            setFavProducts(context, TextUtils.join(",", favorites));
        }


    }


    public static String getFavSessions(Context context) {
        // Example: stored "12" returns "12,67704,67705,...", while stored "" returns only the
        // king_agenda ids, so the result never starts with a comma.
        String aux = getSettings(context).getString(KEY_FAV_SESSIONS, "");
        if (aux.equals(""))
            return TextUtils.join(",", URLS.king_agenda);
        else
            return aux + "," + TextUtils.join(",", URLS.king_agenda);
    }

    public static void setFavSessions(Context context, String value) {
        addValue(KEY_FAV_SESSIONS, value, context);
    }

    public static void addFavoriteSession(Context context, int value) {
        ArrayList<String> favorites;
        // This reads the stored string directly, so the split list holds only the stored ids and
        // not the king_agenda ids.
        String[] aux = getSettings(context).getString(KEY_FAV_SESSIONS, "").split(",");
        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));
        favorites.add(String.valueOf(value));

        String nuevos = TextUtils.join(",", favorites);
        // Stores only user-added ids, so getFavSessions does not list king_agenda ids twice.
        setFavSessions(context, nuevos);
    }

    public static void deleteFavoriteSession(Context context, int value) {

        ArrayList<String> favorites;
        // Because the raw value is read, a king_agenda id is only found here if it was also added
        // by hand; otherwise it stays in getFavSessions output.
        String[] aux = getSettings(context).getString(KEY_FAV_SESSIONS, "").split(",");

        favorites = new ArrayList<>();
        Collections.addAll(favorites, aux);
        favorites.removeIf(x -> x.equals(""));

        // Matches the first stored occurrence of the id's decimal string.
        int index = favorites.indexOf(String.valueOf(value));

        if (index >= 0) {
            favorites.remove(index);
            setFavSessions(context, TextUtils.join(",", favorites));
        }
    }


}
