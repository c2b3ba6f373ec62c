/*
 * Stores a map byte, an id, an x,y,z position and a distance.
 */
package com.obdator;

public class Infect {
	byte idmap;
	int id;
	float x,y,z;
	float distance;
	
	
	
	Infect(byte idmap, int id, float x, float y, float z, float distance) {
		this.idmap=idmap;
		this.id=id;
		this.x=x;
		this.y=y;
		this.z=z;
		this.distance=distance;
	}
	

}
