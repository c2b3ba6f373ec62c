/*
 * Holds two int ids, a double helplen and an x, y, z float position, all set once by the
 * constructor.
 */
package com.obdator;

public class ViewNearFar2 {
	int idreserved;
	int idtexture;
	double helplen;
	float x;
	float y;
	float z;
	
	ViewNearFar2(int idreserved,int idtexture,double helplen,float x,float y,float z){
		this.idreserved=idreserved;
		this.idtexture=idtexture;
		this.helplen=helplen;
		this.x=x;
		this.y=y;
		this.z=z;
	}
}
