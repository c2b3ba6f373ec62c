/*
 * Pairs a byte array with a float array; close drops both references.
 */
package com.obdator;

public class DataPacked {

	byte[] data;
	float[] positions;
	
	DataPacked(byte[] data, float[] positions){
		this.data = data;
		this.positions = positions;
	}
	

	public void close(){
		data = null; positions = null;
	}
	
}
