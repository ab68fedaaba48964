/*
 * Turns server date strings of the form "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" into display text,
 * and shifts timestamps from the event or server offset to the device offset. Formatters are built
 * fresh on each call, mostly with the default locale and time zone. Month and weekday names
 * therefore follow the current default locale, while a switch on its language code picks the word
 * order. Parse failures are printed and give null, an empty string or the unchanged input,
 * depending on the method. getOffSet turns "+hh:mm" text into milliseconds for the two conversion
 * methods.
 */
package com.norralix.eventsbox.api;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParseLocalTime {


    /**
     * Returns day and full month name in language order, e.g. day 5 gives "5 de " plus the month
     * for es and the month plus " 5" for en; any other language leaves the result null.
     */
    public static String getStyleDayMonth(String current_date) {

        Date date = null;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

        String str_date = null;
        String day = "";
        String month = "";

        try {
            date = dt.parse(current_date);
            day = new SimpleDateFormat("d").format(date);
            month = new SimpleDateFormat("MMMM").format(date);

            switch (Locale.getDefault().getLanguage()) {
                case "es":
                    str_date = day + " de " + month;
                    break;
                case "ca":
                    str_date = day + " " + month;
                    break;
                case "en":
                    str_date = month + " " + day;
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str_date;

    }

    public static String getStyleDate(String current_date) {

        Date date = null;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

        String str_date = null;
        String day = "";
        String month = "";

        try {
            date = dt.parse(current_date);

            day = new SimpleDateFormat("EEEE").format(date);
            // Upper-cases the first letter, so the weekday starts with a capital whatever case the
            // locale returns.
            day = day.substring(0, 1).toUpperCase() + day.substring(1);

            // "dd" keeps the leading zero, so the fifth shows as "05", unlike the "d" used
            // elsewhere.
            String day_date = new SimpleDateFormat("dd").format(date);
            month = new SimpleDateFormat("MMMM").format(date);

            switch (Locale.getDefault().getLanguage()) {
                case "es":
                    str_date = day + " " + day_date + " de " + month;
                    break;
                case "ca":
                    str_date = day + " " +  day_date + " " + month;
                    break;
                case "en":
                    str_date = day + ", " + month + " " + day_date;
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str_date;

    }


    /**
     * The input must carry a time part or parsing fails and null comes back; the time itself never
     * appears in the output.
     */
    public static String getStyleDateYear(String current_date) {

        Date date = null;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String str_date = null;
        String day = "";
        String month = "";
        String year = "";
        String day_week = "";

        try {
            date = dt.parse(current_date);

            year = new SimpleDateFormat("yyyy").format(date);
            day = new SimpleDateFormat("d").format(date);
            month = new SimpleDateFormat("MMMM").format(date);

            day_week = new SimpleDateFormat("EEEE").format(date);
            day_week = day_week.substring(0, 1).toUpperCase() + day_week.substring(1);


            switch (Locale.getDefault().getLanguage()) {
                case "es":
                    str_date = day_week + " " + day + " de " + month;
                    break;
                case "ca":
                    str_date = day_week + " " +  day + " " + month ;
                    break;
                case "en":
                // Unlike the two methods above, any language other than es or ca falls back to the
                // English order.
                default:
                    str_date = day_week + ", " + month + " " + day;
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str_date;

    }


    public static String getNewsDate(String current_date) {

        Date date = null;
        // Text with no space gets a fixed time of 14:00:00, so the seconds-level pattern below
        // accepts both date-only and full timestamps.
        current_date = current_date.split(" ").length == 1 ? current_date + " 14:00:00" : current_date;

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str_date = null;
        String day = "";
        String month = "";
        String year = "";
        String day_week = "";

        try {

            date = dt.parse(current_date);

            year = new SimpleDateFormat("yyyy").format(date);
            day = new SimpleDateFormat("d").format(date);
            month = new SimpleDateFormat("MMMM").format(date);
            day_week = new SimpleDateFormat("EE").format(date);
            day_week = day_week.substring(0, 1).toUpperCase() + day_week.substring(1);

            switch (Locale.getDefault().getLanguage()) {
                case "es":
                    str_date = day + " de " + month + " de " + year;
                    break;
                case "ca":
                    str_date = day + " " + month + "  de " + year ;
                    break;
                case "en":
                default:
                    str_date = month + " " + day + ", " + year;
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str_date;

    }


    /**
     * Splits text instead of parsing it: the part after the first space loses its seconds, so "...
     * 09:30:00" gives "09:30". Input without a space or a colon throws an index exception.
     */
    public static String parseHour(String hour) {

        String[] hours = hour.split(" ")[1].split(":");
        return hours[0] + ":" + hours[1];

    }


    /**
     * Full weekday name in the default locale, or "" when the text does not parse.
     */
    public static String parseDateAgenda(String stringDate) {

        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            date = sdf.parse(stringDate);
            return new SimpleDateFormat("EEEE").format(date);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return "";

    }


    /**
     * Abbreviated month name in the default locale, or "" on a parse failure.
     */
    public static String getMonthFromDate(String stringDate) {

        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            date = sdf.parse(stringDate);
            return new SimpleDateFormat("MMM").format(date);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return "";

    }


    /**
     * es and ca put the day first; every other language puts the abbreviated month first with an
     * English suffix from parseDay, so day 2 at 09:30 gives the month plus " 2nd  · 09:30".
     */
    public static String parseDayHour(String date_str) {

        Date date = null;
        String str_date = "";
        String day = "";
        String month = "";
        String time = "";

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            date = dt.parse(date_str);
            day = new SimpleDateFormat("d").format(date);
            month = new SimpleDateFormat("MMM").format(date);
            time = new SimpleDateFormat("HH:mm").format(date);

            switch (Locale.getDefault().getLanguage()) {
                case "es":
                    str_date = day + " " + month + "  · " + time;
                    break;
                case "ca":
                    str_date = day + " " + month + "  · " + time;
                    break;
                case "en":
                    str_date = month + " " + parseDay(day) + "  · " + time;
                    break;
                default:
                    str_date = month + " " + parseDay(day) + "  · " + time;
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str_date;

    }


    /**
     * Expects the day without a leading zero, as "d" produces; only 1, 21, 31, 2, 22, 3 and 23 are
     * special, so "22" gives "22nd" while "12" and "11" get "th".
     */
    public static String parseDay(String day) {

        String real_day = day;

        switch (day) {

            case "1":
            case "21":
            case "31":
                real_day = day + "st";

                break;
            case "2":
            case "22":
                real_day = day + "nd";
                break;
            case "3":
            case "23":
                real_day = day + "rd";
                break;
            default:
                real_day = day + "th";
                break;
        }

        return real_day;

    }


    /**
     * Always uses English names whatever the device locale, and the result ends with a trailing
     * space; "" on a parse failure.
     */
    public static String parseDateDayMonth(String stringDate) {

        Locale localeUnitedState = new Locale("en");

        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", localeUnitedState);

        try {
            date = sdf.parse(stringDate);

            String dateFormat = new SimpleDateFormat("d", localeUnitedState).format(date);

            return dateFormat + " " + new SimpleDateFormat("MMMM",localeUnitedState).format(date) + " ";
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return "";

    }


    /**
     * A stored datezone flag of 0 returns the text untouched. Otherwise the method subtracts the
     * event offset and adds the device offset. With an event offset of +02:00 and a device offset
     * of -03:00, the shift is -2 h then -3 h, so "... 12:00:00" becomes "... 07:00:00".
     */
    public static String changeDateToLocal(Context mContext, String date_str) {

        if (PreferencesNorralix.getUse_datezone(mContext) == 0) {
            return date_str;
        }

        String eventUTC = PreferencesNorralix.getEventUTC(mContext);
        Date date = new Date();
        // The device offset of the current moment; the one of the date being converted replaces
        // it once that date is parsed.
        String localUTC =  new SimpleDateFormat("ZZZZZ").format(date);

        int offEventUTC = ParseLocalTime.getOffSet(eventUTC);
        int offLocalUTC = ParseLocalTime.getOffSet(localUTC);


        Date parsedDate = null;

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            parsedDate = dt.parse(date_str);
            offLocalUTC = ParseLocalTime.getOffSet(new SimpleDateFormat("ZZZZZ").format(parsedDate));
            // Parse and format both use the device zone, so only this millisecond shift changes
            // the wall-clock text.
            Date date1 = new Date(parsedDate.getTime() - offEventUTC + offLocalUTC);
            return dt.format(date1);

        } catch (ParseException ignored) {

        }
        // Text that does not match the seconds-level pattern comes back unchanged.
        return date_str;

    }


    /**
     * Same shift as changeDateToLocal, but it starts from the stored server offset and always
     * converts, since no flag is checked.
     */
    public static String changeDateToLocal2(Context mContext, String date_str) {

        String serverUTC = PreferencesNorralix.getServerUTC(mContext);
        Date date = new Date();
        String localUTC =  new SimpleDateFormat("ZZZZZ").format(date);

        int offServerUTC = ParseLocalTime.getOffSet(serverUTC);
        int offLocalUTC = ParseLocalTime.getOffSet(localUTC);

        Date parsedDate = null;

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            parsedDate = dt.parse(date_str);
            offLocalUTC = ParseLocalTime.getOffSet(new SimpleDateFormat("ZZZZZ").format(parsedDate));
            Date date1 = new Date(parsedDate.getTime() - offServerUTC + offLocalUTC);
            return dt.format(date1);

        } catch (ParseException ignored) {

        }
        return date_str;

    }


    /**
     * Gives signed milliseconds: "+05:30" yields hours 5 → 18000 s, the "30" adds 1800, so 19800 s
     * → 19800000. "-03:00" yields -10800000, and empty text or text containing "00:00" yields 0.
     */
    public static int getOffSet(String local_utc) {

        Integer offSet = 0;


        if (local_utc.contains("00:00") || local_utc.equals("")) {
            return offSet * 60 * 1000;
        }

        String off_multi_1 = local_utc.split(":")[0];
        off_multi_1 = off_multi_1.replace(":", "");
        off_multi_1 = off_multi_1.replace("-", "");
        off_multi_1 = off_multi_1.replace("+", "");

        // Text with only sign characters before the colon gives 0 instead of failing in parseInt.
        if (off_multi_1.equals("")) {
            return 0;
        }

        offSet = Integer.parseInt(off_multi_1) * 60 * 60;

        // Minutes are found by a substring search over the whole text, tried in the order 30, 15,
        // 45; no other minute value adds anything.
        if (local_utc.contains("30")) {
            offSet = offSet + 30 * 60;
        } else if (local_utc.contains("15")) {
            offSet = offSet + 15 * 60;
        } else if (local_utc.contains("45")) {
            offSet = offSet + 45 * 60;
        }

        if (local_utc.contains("-")) {
            offSet = 0 - offSet;
        }

        offSet = offSet * 1000;

        return offSet;

    }


}
