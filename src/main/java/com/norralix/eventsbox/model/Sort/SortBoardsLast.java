/*
 * Orders boards by getLast descending, so larger values come first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Board;

import java.util.Comparator;

public class SortBoardsLast implements Comparator<Board> {

    @Override
    public int compare(Board o1, Board o2) {
        return o2.getLast() - o1.getLast();
    }
}
