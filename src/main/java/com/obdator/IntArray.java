/*
 * Wraps an int array so lists can hold id groups.
 */
package com.obdator;

class IntArray {
	int[] array;
	
	IntArray(){}
	
	IntArray(int[] array){
		this.array=array;
	}
	
}
