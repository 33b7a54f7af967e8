/*
 * Names the two clock formats, twenty-four hour and twelve hour.
 */
package com.jalnolor.floralwatchface;

public enum Time {
	TWENTYFOUR, TWELVE
}
