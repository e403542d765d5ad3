/*
 * Holds one control point of a transfer function: a float position, a value that setValue keeps
 * within 0..255, and a type that selects its bit shift from TransferFunction.SHIFTS.
 */
package com.dordarex.jvision.tf.function;

import java.io.Serializable;

public class ControlPoint implements Comparable<ControlPoint>, Serializable {
	public int type;
	private float position;
	public int value;

	public ControlPoint(float position, int value, int type) {
		this.position = position;
		this.value = value;
		this.type = type;
	}

	public int getShiftedValue() {
		return value << TransferFunction.SHIFTS[type];
	}

	public void setPosition(float position) {
		this.position = position;
	}

	public int getPosition() {
		return Math.round(position);
	}

	public float getExactPosition() {
		return position;
	}

	public void setValue(int value) {
		this.value = (value >>> TransferFunction.SHIFTS[type]) & 0xFF;
	}

	public int compareTo(ControlPoint cp) {
		// Points at equal positions compare as equal, so a sorted set keeps only one of them.
		return Float.compare(position, cp.position);
	}
}
