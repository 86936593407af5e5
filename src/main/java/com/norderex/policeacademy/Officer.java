package com.norderex.policeacademy;

/**
 * A new instance starts active and flagged, with time and count at 0.
 */
public class Officer {
	boolean active = true;
	long time;
	int count;
	int officer;
	boolean flagged = true;
	String name;

	public Officer(String name, int officer) {
		this.name = name;
		time = 0L;
		this.officer = officer;
	}
}
