package com.norralix.eventsbox.quiz.model;

import java.util.Comparator;

/**
 * Leaderboard order: more correct answers first; on a tie, the shorter time first.
 */
public class SortQuizLeaderboard implements Comparator<LeaderBoard> {

    @Override
    public int compare(LeaderBoard l1, LeaderBoard l2) {
        if (l1.getCorrect() != l2.getCorrect()) {
            return Integer.compare(l2.getCorrect(), l1.getCorrect());
        }
        return Integer.compare(l1.getTime(), l2.getTime());
    }
}
