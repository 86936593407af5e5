/*
 * Holds one officer's state in package-visible fields that the game reads and changes directly.
 */
package com.norderex.policeacademy;

/**
 * A new instance starts active and alive, with time and count at 0.
 */
public class Officer {
	boolean active = true;
	long time;
	int count;
	int number;
	boolean alive = true;
	String name;

	public Officer(String name, int number) {
		this.name = name;
		time = 0L;
		this.number = number;
	}
}
