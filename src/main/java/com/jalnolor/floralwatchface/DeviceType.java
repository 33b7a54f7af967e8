/*
 * Marks which of two drawable sets, lg or reg, a watch uses.
 */
package com.jalnolor.floralwatchface;

public enum DeviceType {
	LGG, REG
}
