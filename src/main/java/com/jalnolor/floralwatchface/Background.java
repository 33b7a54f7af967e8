/*
 * Names two background choices for the face, beige and blue.
 */
package com.jalnolor.floralwatchface;

public enum Background {
	BEIGE, BLUE
}
