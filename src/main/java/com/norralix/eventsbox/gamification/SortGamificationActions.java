/*
 * Sorts GamificationAction2 items by getCat() in descending order: cat 5 comes before cat 2.
 */
package com.norralix.eventsbox.gamification;

import java.util.Comparator;

public class SortGamificationActions implements Comparator<GamificationAction2> {
    @Override
    public int compare(GamificationAction2 action1, GamificationAction2 action2) {
        return action2.getCat() - action1.getCat();
    }
}
