package com.obdator;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;

public class LightList {
	
	private GLRenderer render;
	public Light[] light;
	public ArrayList<Integer> ids;
	private int min;
	private int max;
	public int currentUpdate;
	int minlist;
	/**
	OBJ used to light position
	*/
	int pointlight;
	boolean stsLight;
	float ar;
	float ag;
	float ab;
	float aa;
	float helpLightFastDivise;
	float maxdistancelight;
	
	LightList(GLRenderer render, int size) {
		this.render = render;
		this.light = new Light[size];
		this.ids = new ArrayList<>();
		
		this.min = -99999999;
		this.max = 99999999;
		this.currentUpdate = this.min;
		this.minlist = 0;
		this.pointlight = -1;
		this.stsLight = true;
		
		// Used to division be fast
		this.helpLightFastDivise = 1f / MapQuadCreator.quadLength;
		// Max distance to receive light
		this.maxdistancelight = MapQuadCreator.quadLength;
		// Lights reach 1.8 quad lengths, e.g. 18 units when a quad is 10.
		this.maxdistancelight *= 1.8f;
	}
	
	/**
	 * Advances the update counter, wrapping around at max
	 */
	public void update() {
		this.currentUpdate++;
		// The counter runs from -99999999 and goes back to the start just before reaching
		// 99999999, so it never overflows an int.
		if (this.currentUpdate == this.max) {
			this.currentUpdate = this.min;
		}
	}
	
	/**
	 * Add point light, returning 0 instead of -1 on error
	 */
	public int add_point(float x, float y, float z, float r, float g, float b, float brightness) {
		int id = add_point_system(x,y,z, r,g,b, brightness);
		// A failed add is returned as 0, which is also a valid slot index, so callers of add_point
		// cannot tell a failure from slot 0.
		if (id == -1) {
			return 0;
		} else {
			return id;
		}
	}
	/**
	 * Add point light light
	 * @param x Center X
	 * @param y Center Y
	 * @param z Center Z
	 * @param r RGB Red
	 * @param g RGB Green
	 * @param b RGB Blue
	 * @param brightness Light brightness
	 * @return int id, -1 on error
	 */
	public int add_point_system(float x, float y, float z, float r, float g, float b, float brightness) {
		// The search starts at minlist, the lowest slot that may be free, so adding stays cheap
		// while slots fill in order.
		for (int c = this.minlist; c < this.light.length; c++) {
			if (this.light[c] == null) {
				this.light[c] = new Light(x, y, z, r, g, b, brightness);
				this.ids.add(c);
				this.minlist = c + 1;
				return c;
			}
		}
		// The array is full, so the caller is warned once through the alert list instead of
		// getting a new slot.
		this.render.alert.add_no_duplicate(this.render.numberMaxOfLightText);
		return -1;
	}
	
	public void remove(int id) {
		this.light[id] = null;
		// Lowers the search start so the freed slot is reused by the next add.
		if (id < this.minlist) {
			this.minlist = id;
		}
		for (int c = 0; c < this.ids.size(); c++) {
			if (this.ids.get(c) == id) {
				this.ids.remove(c);
			}
		}
		// Bumps currentUpdate so anything keyed on it sees that the light set changed.
		this.update();
	}
	
	public Light get(int id) {
		return this.light[id];
	}
	
	public int size() {
		return this.ids.size();
	}
	
	/**
	* Draws the point light object at the light's position
	*/
	public void print_location(int id) {
		// The marker object is loaded lazily on first use and then reused, and close removes it.
		if (this.pointlight == -1) {
			// Now load pointlight
			this.pointlight = this.render.objlist.add_mover(this.render.pointlight);
		}
		
		Matrix.setIdentityM(this.render.mModelMatrix, 0);
		Matrix.translateM(this.render.mModelMatrix, 0, this.light[id].x, this.light[id].y, this.light[id].z);
		this.render.callMatrix3();
		
		this.render.objlist.print(this.pointlight);
	}
	
	/**
	 *  Turn on/off light on render
	 */
	public void stsLight(boolean yesno) {
		this.stsLight = yesno;
	}
	
	/**
	 * Set the ambient light color
	 * @param r Red 0f to 1f
	 * @param g Green 0f to 1f
	 * @param b Blue 0f to 1f
	 * @param a Alpha 0f to 1f
	 */
	public void ambient(float r, float g, float b, float a) {
		this.ar = r;
		this.ag = g;
		this.ab = b;
		this.aa = a;
		// The color is kept so updateAmbient can upload it again later.
		GLES20.glUniform4f(this.render.mAmbientHandle, this.ar, this.ag, this.ab, this.aa);
	}
	
	public void ambientSimpleModifier2D(float r, float g, float b, float a) {
		// Applies only while 2D textures are not switched off; ambientSimpleModifier2DConf always
		// applies.
		if (this.render.off_textures_2d == 0) {
			GLES20.glUniform4f(this.render.mAmbientHandle, r, g, b, a);
		}
	}
	
	public void ambientSimpleModifier2DConf(float r, float g, float b, float a) {
		GLES20.glUniform4f(this.render.mAmbientHandle, r, g, b, a);
	}
	
	public void updateAmbient() {
		GLES20.glUniform4f(this.render.mAmbientHandle, this.ar, this.ag, this.ab, this.aa);
	}
	
	/**
	 * Change Per Pixel lighting padding
	 * @param pad padding value
	 */
	public void paddingPP(float pad) {
		GLES20.glUniform1f(this.render.mPaddingHandle, pad);
	}
	
	public void close() {
		for (int c = 0; c < this.ids.size(); c++) {
			this.light[this.ids.get(c)] = null;
		}
		this.ids.clear();
		this.ids = null;
		this.light = null;
		
		// Now delete pointlight(OBJ)
		if (this.pointlight != -1) {
			this.render.objlist.remove(this.pointlight);
		}
		
	}
	
}
