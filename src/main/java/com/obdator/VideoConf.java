/*
 * Converts a region given in percent of the renderer's size into pixels, with y counted from the
 * bottom: top 25 on an 800-pixel height gives y 600.
 */
package com.obdator;

public class VideoConf {
	public int x,y,w,h;
	public boolean fullscreen;
	
	VideoConf(GLRenderer render,float left,float top,float width,float height){
		fullscreen = false;
		x=(int) ((render.width/100f)*left);
		y=render.height-(int) ((render.height/100f)*top);
		w=(int) ((render.width/100f)*width);
		h=(int) ((render.height/100f)*height);
	}
	VideoConf(boolean fullscreen){
		this.fullscreen = fullscreen;
	}
}
