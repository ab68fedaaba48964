/*
 * Orders exhibitors by name, with accents stripped and case ignored, and places names that start
 * with a listed symbol after all plain names.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Exhibitor;

import java.text.Normalizer;
import java.util.Comparator;

public class SortAlphabeticalExhibitors implements Comparator<Exhibitor> {

    /**
     * Leading symbols checked against each name; '-' appears twice, and the scan keeps the last
     * match, so it takes the later position.
     */
    private final String[] specialChars = {"¢", "_", ">", "!", "#", "$", "%", "&", "(", ")", "{", "}", "|", "~", ":", ";", "<", "=", "?", "@", "*", "+", ",", ".", "-", "/", "'", "^", "\t", "-"};

    @Override
    public int compare(Exhibitor s1, Exhibitor s2) {
        String id1 = removeDiacriticalMarks(s1.getName());
        String id2 = removeDiacriticalMarks(s2.getName());

        int char1 = -1;
        int char2 = -1;

        for (int i = 0; i < specialChars.length; i++){
            if (id1.startsWith(specialChars[i])) char1 = i;
            if (id2.startsWith(specialChars[i])) char2 = i;
        }

        // Different leading symbols order by list position, higher first: '_' is 1 and '#' is 4,
        // so 4 - 1 = 3 puts the '_' name after the '#' name.
        if (char1 != -1 && char1 == char2) return id1.compareToIgnoreCase(id2);
        else if (char1 != -1 && char2 != -1) return char2 - char1;
        else if (char1 != -1) return 1;
        else if (char2 != -1) return -1;
        else return id1.compareToIgnoreCase(id2);
    }

    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
