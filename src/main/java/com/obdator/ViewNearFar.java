/*
 * Holds an int index paired with a double helplen.
 */
package com.obdator;

public class ViewNearFar {
	int index;
	double helplen;
	ViewNearFar(int index,double helplen){
		this.index=index;
		this.helplen=helplen;
	}
}
