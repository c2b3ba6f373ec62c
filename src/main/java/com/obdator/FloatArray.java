/*
 * Wraps one float array in a mutable holder object.
 */
package com.obdator;

class FloatArray
{
	float[] array;
}
