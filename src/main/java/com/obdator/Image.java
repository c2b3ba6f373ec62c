/*
 * Draws one textured rectangle by holding a use-counted slot index in the renderer's ImageList and
 * a GL vertex buffer of six corner positions that form two triangles. setTexture swaps the slot,
 * releasing the old one first, and setLimits or setLimits3D rebuild the buffer; one of those two
 * must run before any draw method, since every draw method reads idm[0]. Each draw method points
 * the position attribute at that buffer and the texture coordinate, normal and color attributes at
 * buffers shared through the renderer, then draws six vertices. close releases both the slot and
 * the buffer.
 */
package com.obdator;

import android.opengl.GLES20;

public class Image {
	GLRenderer render;
		
	public int idi;		//id da textura de imagem, serve como indice na lista de imagens
	String recIDI="000"; //recomendations ID Image
	byte extravalue=0; //only byte
	
	/**
	 * Holds the GL buffer id at index 0 as returned by Mult.allocateBuffer; null until setLimits
	 * or setLimits3D runs, and again after wipeMesh.
	 */
	private int[] idm;	//id do buffer de vertices
	
	/**
	 * Rectangle origin, depth and size last given to setLimits or setLimits3D; z stays 0 for the
	 * 2D form.
	 */
	float x,y,z,w,h;
	
	/**
	 * Clock handed to the slot's print by print3D_time, started there on first use.
	 */
	Time time=new Time();
	 
			
	/**
	 * Starts with no slot (-1), so a later setTexture has nothing to release.
	 */
	public Image (GLRenderer render) {
		this.render=render;
		idi=-1;
	}
	
	/**
	 * idi is set to -1 first so the wipeTexture inside setTexture releases nothing.
	 */
	public Image (GLRenderer render, String IDI, float posx, float posy, float posw, float posh) {
		this.render=render;
		idi=-1;
		setTexture(IDI);
		setLimits(posx, posy, posw, posh);
	}
	
	public Image (GLRenderer render, String IDI, float posx, float posy, float posz, float posw, float posh) {
		this.render=render;
		idi=-1;
		setTexture(IDI);
		setLimits3D(posx, posy, posz, posw, posh);
	}
	
	/**
	 * The old slot's use is released before the new IDI is added; if the list fails to add, it
	 * returns 0, which ImageList.remove later ignores.
	 */
	public void setTexture(String IDI) {
		wipeTexture();
		idi=render.imagelist.add(IDI);
		this.recIDI=IDI;
	}
	
	/**
	 * Worked example: x=0, y=0, w=2, h=1 gives (0,0),(2,0),(2,1) and (2,1),(0,1),(0,0), two
	 * triangles sharing the diagonal from (0,0) to (2,1); two floats per vertex match the size-2
	 * pointers in print, print_justModel, printMesh and toFramebuffer.
	 */
	public void setLimits(float posx, float posy, float posw, float posh) {
		x=posx;
		y=posy;
		z=0f;
		w=posw;
		h=posh;
	
		// The previous buffer is deleted before a new one is allocated, so repeated calls do not
		// leave GL buffers behind.
		wipeMesh();
		idm=Mult.allocateBuffer(new float[] {
						x,y,
						x+w,y,
						x+w,y+h,
						w+x,y+h,
						x,h+y,
						x,y
		});
	}
	
	/**
	 * Same two triangles with z appended to each vertex, three floats each, matching the size-3
	 * pointers in print3D and print3D_time; a 2D draw method would read this buffer with the wrong
	 * stride.
	 */
	public void setLimits3D(float posx, float posy, float posz, float posw, float posh) {
		x=posx;
		y=posy;
		z=posz;
		w=posw;
		h=posh;
	
		wipeMesh();
		idm=Mult.allocateBuffer(new float[] {
						x,y,z,
						x+w,y,z,
						x+w,y+h,z,
						w+x,y+h,z,
						x,h+y,z,
						x,y,z
		});
	}

	
	/**
	 * Returns 1 only when a slot is held and that slot's loaded flag is 1, so images still queued
	 * in ImageList.loading report 0.
	 */
	public byte loaded() {
		if (idi==-1) return 0;
		else {
			if (render.imagelist.get(idi).loaded==1) {
				return 1;
			}else{
				return 0;
			}
		}
	}
	
		
	
	
	/**
	 * The list prints the texture slot first, then the attribute pointers are set and the six
	 * vertices drawn.
	 */
	public void print() {
		render.imagelist.print(idi);
		
		
		//posição x,y
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
		
		//textura coordinate do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
   
        //normal do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);
        
        // glVertexAttribPointer records the buffer bound at each call, so unbinding here leaves
        // the draw unaffected while later array-buffer calls no longer touch the last bound
        // buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        //Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}
	
	
	/**
	 * Same attribute setup and draw as print, but without printing the slot, so whatever texture
	 * state is current is used.
	 */
	public void print_justModel() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
		
		//textura coordinate do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
   
        //normal do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        
	}

	
	
	/**
	 * The clock is started only once and the same running Time is passed to the slot's print on
	 * every call.
	 */
	public void print3D_time() {
		if (!time.isPlay()) time.play();
		
		render.imagelist.get(idi).print(time);
				
		
		//posição x,y,z
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer(render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
		
		//textura coordinate do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
   
        //normal do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);        
	}
	
	public void print3D() {
		print3D(false);
	}
	
	/**
	 * false goes through imagelist.print(idi); true calls print_set(0) on the slot directly.
	 */
	public void print3D(boolean withNewTime) {
		if (!withNewTime) render.imagelist.print(idi);
		else render.imagelist.get(idi).print_set(0);
				
		
		//posição x,y,z
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer(render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
		
		//textura coordinate do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
   
        //normal do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	
	
	/**
	 * Same steps as print_justModel: no slot print, two-float positions.
	 */
	public void printMesh() {
		//posição x,y
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
		
		//textura coordinate do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
		GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
   
        //normal do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        //Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}
	
	/**
	 * Like printMesh, but texture coordinates come from m2DTexCoordinateID2 rather than
	 * m2DTexCoordinateID.
	 */
	public void toFramebuffer() {
		//posição x,y
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idm[0]);
		GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
		
		//textura coordinate do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID2);
		GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
   
        //normal do objeto
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        //Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}
	
	public String ai_constant_id() {
		if (idi==-1) return ""; //error, not more exist
		else return render.imagelist.get(idi).ai_constant_id;
	}
	
	
	/**
	 * Deletes the one buffer in idm and nulls it, so a second call does nothing.
	 */
	private void wipeMesh() {
		if (idm!=null) GLES20.glDeleteBuffers(1, idm, 0);
		idm=null;
	}
	
	/**
	 * Releases one use of the slot in the list and marks none held, so a repeated call releases
	 * nothing more.
	 */
	private void wipeTexture() {
		if (idi!=-1) render.imagelist.remove(idi);
		idi=-1;
	}
	
	/**
	 * After close, draw methods need setLimits or setLimits3D again before they can read idm.
	 */
	public void close() {
		wipeTexture();
		wipeMesh();
	}
	
}
