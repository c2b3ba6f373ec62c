/*
 * Holds one ambient effect's type, distance, force and position, plus its own timer.
 */
package com.obdator;

public class ClimaAmbient {
	
	byte type;
	
	byte distance;
	
	int maxDurection;
	Time duraction;
	byte force;
	
	float posx; float posy; float posz;
	
	ClimaAmbient(){
		duraction = new Time(true);
	}
	
}
