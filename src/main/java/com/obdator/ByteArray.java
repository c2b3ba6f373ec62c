/*
 * Holds a byte array, optionally prefilled with one value; wipe drops the reference.
 */
package com.obdator;

public class ByteArray {
	byte[] array;
	
	ByteArray(){

	}
	
	ByteArray(byte[] value){
		array = value;
	}
	ByteArray(int size){
		array = new byte[size];
	}
	
	ByteArray(int size, byte defaultby){
		array = new byte[size];
		for(int i = 0; i < size; i++)
			array[i] = defaultby;
	}
	
	public void wipe(){
		array = null;
	}
}
