/*
 * Holds one crime: its description, creation time in milliseconds, time limit, sequence number,
 * grid cell and responding officer.
 */
package com.norderex.policeacademy;

public class Crime {
    long startTime, timeLimit;
    int number, cellIndex;
    String description;
    Officer officer;

    public Crime (String description, int number, long timeLimit) {
        this.description = description;
        this.startTime = System.currentTimeMillis();
        this.number = number;
        this.timeLimit = timeLimit;
    }


}
