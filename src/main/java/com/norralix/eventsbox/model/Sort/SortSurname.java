/*
 * Orders attendees by getLast_name_search, ignoring case, and places surnames that start with a
 * listed symbol after all plain surnames; the search string is compared as returned, without
 * accent stripping.
 */
package com.norralix.eventsbox.model.Sort;

import android.content.Context;

import com.norralix.eventsbox.model.Attendee;

import java.text.Normalizer;
import java.util.Comparator;

public class SortSurname implements Comparator<Attendee> {

    /**
     * '-' appears twice, and the scan keeps the last match, so a surname starting with '-' takes
     * the later position.
     */
    private final String[] specialChars = {"_", ">", "!", "#", "$", "%", "&", "(", ")", "{", "}", "|", "~", ":", ";", "<", "=", "?", "@", "*", "+", ",", ".", "-", "/", "'", "^", "\t", "-"};
    private final Context mContext;

    public SortSurname(Context context){
        mContext = context;
    }

    @Override
    public int compare(Attendee s1, Attendee s2) {
        String id1 = s1.getLast_name_search();
        String id2 = s2.getLast_name_search();

        int char1 = -1;
        int char2 = -1;

        for (int i = 0; i < specialChars.length; i++){
            if (id1.startsWith(specialChars[i])) char1 = i;
            if (id2.startsWith(specialChars[i])) char2 = i;
        }

        // Different symbols order by list position, higher first: '_' at 0 against '#' at 3 gives
        // 3 - 0 = 3, so the '_' surname sorts after.
        if (char1 != -1 && char1 == char2) return id1.compareToIgnoreCase(id2);
        else if (char1 != -1 && char2 != -1) return char2 - char1;
        else if (char1 != -1) return 1;
        else if (char2 != -1) return -1;
        else return id1.compareToIgnoreCase(id2);
    }

    /**
     * Decomposes to NFD and then deletes combining marks, so 'ñ' becomes 'n'.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
