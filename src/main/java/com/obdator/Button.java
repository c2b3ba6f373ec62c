/*
 * Each button is a single on-screen rectangle. update uploads its image, or a bitmap with text, as
 * a texture and builds a six-vertex quad buffer; print draws it, and the touch methods drive the
 * idt state. idt is 99 when idle, holds the pointer id while pressed, and becomes 98 when that
 * pointer lifts inside the bounds; chkUp consumes that 98 as one click. update must run after the
 * background, text and limit setters and before print, and close frees what update made.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class Button {
	/**
	 * block == 1 makes onTouchDown ignore the button; idt starts at 99, meaning no pointer holds
	 * it.
	 */
	public byte idt,block = 0;
	public boolean textInDown = false,applyMotion = false,ismotion = false;
	private int[] idi,idm;
	public float x,y,w,h;
	
	public String IDI,text;

	/**
	 * 1 when the texture was built from text here and must be freed with glDeleteTextures, 0 when
	 * it comes from render.imagelist.
	 */
	private byte withtext;
	private int color;
	private float sizet;
	
	private GLRenderer render;
	
	Button(GLRenderer graphics){
		render = graphics;
		withtext = 0;
		idt = 99;
	}
	
	Button(GLRenderer graphics,String Imagem,float x,float y,float w,float h){
		render = graphics;
		withtext = 0;
		idt = 99;
		
		fast(Imagem,x,y,w,h);
	}
	
	public void background(String Imagem){
		IDI = Imagem;
	}
	
	public void text(String text,int color,float size){
		this.text = text;
		this.color = color;
		sizet = size;
		withtext = 1;
	}
	
	public void limit(float x,float y,float w,float h){
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public void fast(String background,String text,int color,float size,float x,float y,float w,float h){
		IDI = background;
		this.text = text;
		this.color = color;
		sizet = size;
		withtext = 1;
		
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		update();
	}
	
	public void fast(String Imagem,float x,float y,float w,float h){
		IDI = Imagem;
		withtext = 0;
		
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		update();
	}
	
	public void update(){
		if(withtext == 0){
			idi = new int[1];
			// Non-text buttons get their texture id from render.imagelist by name; close hands it
			// back with imagelist.remove.
			idi[0] = render.imagelist.add(IDI);
		}else{
			Bitmap img = LoadTexture.buttonAsBitmap(
					render,
					this,
					text,
					sizet,
					color,
					textInDown
			);

			idi = new int[1];
			GLES20.glGenTextures(1, idi, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
			// The bitmap is recycled once uploaded; only the GL texture in idi[0] is kept.
			img.recycle();
		}
		// Two triangles cover the rectangle, matching the six vertices drawn by glDrawArrays.
		float[] points = {
			x,y,
			x + w,y,
			x + w,y + h,
			x + w,y + h,
			x,y + h,
			x,y,
		};
		idm = Mult.allocateBuffer(points);
	}
	
	public void print(){
		// A pointer id still holding the button and the pending-click state 98 both draw the
		// pressed look.
		if(idt < 98){
			printDown();
		}else{
			printUp();
		}
	}
	
	public void printWithoutSelection(){
		printDown();
	}
	
	public void printDown(){
		// Tints with the renderer's button-down colour for this draw only; updateAmbient at the
		// end restores the normal ambient.
		render.lightlist.ambientSimpleModifier2D(render.colorButtonDown[0],render.colorButtonDown[1],render.colorButtonDown[2], 1f);
		
		// SELECT
		if(withtext == 1){
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
		}else{
			render.imagelist.print(idi[0]);
		}	
		// SET VARIABLES
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer (render.mPositionHandle,2,GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer (render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
		GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		// RENDER
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		
		// RETORNA A COR AMBIENTE PADRÃO
		render.lightlist.updateAmbient();
	}
	
	private void printUp(){
		// SELECT
		if(withtext == 1){
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idi[0]);
		}else{
			render.imagelist.print(idi[0]);
		}	
		// SET VARIABLES
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer (render.mPositionHandle,2,GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer (render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
		GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		// RENDER
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}
	
	public boolean chkDown(){
		// True while a pointer with id below 90 holds the button; 98 and 99 both read as not down.
		if(idt < 90){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean chkUp(){
		if(idt == 98){
			// Resets to idle so each release inside reports one click.
			idt = 99;
			return true;
		}else{
			return false;
		}
	}
	
	public boolean onTouchDown(byte id,float x,float y){
		if(block == 1){
			return false;
		}else{
			// The comparisons are strict, so a touch exactly on an edge misses.
			if(x > this.x && y > this.y && x < (this.x + w) && y < (this.y + h)){
				this.idt = id;
				ismotion = true;
				return true;
			}else{
				return false;
			}
		}
	}
	
	public void onTouchMotion(byte id,float x,float y){
		if(applyMotion){
			if(x > this.x && y > this.y && x < (this.x + w) && y < (this.y + h)){
				ismotion = true;
			}else if(idt == id || idt == 99){
				ismotion = false;
				// Dragging out cancels the press only when applyMotion is set, and only by the
				// pointer that holds it.
				idt = 99;
			}
		}
	}

	public void onTouchUp(byte id,float x,float y){
		// Only the pointer that pressed this button can release it; a release outside cancels the
		// click. A finger that slid onto the button ends its hold wherever it was pressed.
		if(idt == id){
			if(x > this.x && y > this.y && x < (this.x + w) && y < (this.y + h)){
				idt = 98;
			}else{
				idt = 99;
			}
			ismotion = false;
		}else if(x > this.x && y > this.y && x < (this.x + w) && y < (this.y + h)){
			ismotion = false;
		}
	}
	
	public void close(){
		// The texture is freed according to withtext, so withtext must be checked before it is
		// reset below.
		if(idi != null){
			if(withtext == 1){
				GLES20.glDeleteTextures(1,idi,0);
			}else{
				render.imagelist.remove(idi[0]);
			}
			withtext = 0;
		}
		if(idm != null){
			GLES20.glDeleteBuffers(1,idm,0);
		}
		idi = null;
		idm = null;
	}
	
}
