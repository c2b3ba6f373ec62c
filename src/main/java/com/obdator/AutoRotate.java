/*
 * Turns time.get() into an angle of 360 degrees per inTime units and rotates the renderer's model
 * matrix by it; intime must set a nonzero period before run or copy.
 */
package com.obdator;

import android.opengl.Matrix;

public class AutoRotate {
	public Time time;
	
	private int inTime;
	
	private GLRenderer render;
	
	AutoRotate(GLRenderer render){
		time = new Time();
		this.render = render;
	}

	public void intime(int milisec){
		inTime = milisec;
	}
	
	// Rotate a object (OpenGL) [x,y,z]
	public void run(float x,float y,float z){
		Matrix.rotateM(render.mModelMatrix, 0, (360.0f / inTime) * time.get(), x, y, z);
	}
	
	public float copy(){
		return (360.0f / inTime) * time.get();
	}
	
	public void close(){
		time = null;
	}
}
