/*
 * One grid square: index, latest crime, state flags and a count of crimes ever placed there.
 */
package com.norderex.policeacademy;

public class GridCell {

    int index, caseCount;
    boolean assigned, resolved, dispatched;
    Crime crime;

    public GridCell(int index) {
        this.index = index;

    }

}
