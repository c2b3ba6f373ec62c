/*
 * Draws one string as a textured quad in OpenGL ES 2.0. update rasterises the text with
 * LoadTexture.textAsBitmap, uploads the bitmap into a new texture and builds a six-vertex quad
 * sized to the bitmap in GL units, stored in w and h; print and print3D bind these and draw. The
 * setters only store values, so update or fast must run after changes and before drawing, on the
 * thread holding the GL context. close frees the texture and buffer, and update calls it first so
 * repeated updates do not pile up GL objects.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 
 * Text
 *
 */
public class Text {
    private GLRenderer render;

    public String text;
    
    public float w;
    public float h;

    private float size;
    private int color;
    
    private int[] textureId;
    private int[] vertexBuffer;


	float x;
	float y;
	float z;


    Text(GLRenderer render) {
    	this.render = render;
	}

    public void text(String txt) {
        text = txt;
    }
    
    public void size(float sz) {
        size = sz;
    }
    
    public void color(int clr) {
        color = clr;
    }
    
    public void position(float x, float y, float z) {
    	this.x = x;
    	this.y = y;
    	this.z = z;
    }

    public void fast(String txt, int clr, float sz, float x, float y, float z) {
        text = txt;
        color = clr;
        size = sz;
    	this.x = x;
    	this.y = y;
    	this.z = z;

        update();
    }

    /**
     * Same as the other fast, but builds the quad through update(1), which adds a margin around
     * the text.
     */
    public void fast(boolean one, String txt, int clr, float sz, float x, float y, float z) {
        text = txt;
        color = clr;
        size = sz;
    	this.x = x;
    	this.y = y;
    	this.z = z;

        update(1);
    }

    public void update() {
        
        // free
        close();

        Bitmap bitmap = LoadTexture.textAsBitmap(text, size, color);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        
        // First, generate as many textures as needed
        textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);        
        
        // Begin updating the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        
        // Texture parameters
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        
        // Create the image
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
        // Bitmap is now in texture memory
        bitmap.recycle();

        float x, y, sx, sy, z;
        
        x = this.x;
        y = this.y;

        // One bitmap pixel is 2 * GLESScreenW / width GL units across. Example: a 200-pixel bitmap
        // on a 1080-wide screen with GLESScreenW 1 gives w = 2 / 1080 * 200, about 0.37.
        w = sx = render.GLESScreenW*2/render.width*bitmapWidth; 
        h = sy = render.GLESScreenH*2/render.height*bitmapHeight;

        z = this.z;
        
        final float mpex = x + sx;
        final float mpey = y + sy;
        final float mpez = z;
        
        final float mpsx = x;
        final float mpsy = y;
        final float mpsz = z;

        // Two triangles cover the rectangle from (x, y) to (x + w, y + h) at depth z. The shared
        // texture-coordinate and normal buffers bound in print are read for these same six
        // vertices, so their order must match this one.
        final float[] mpic = {
                mpsx,     mpsy,  mpsz,
                mpex,     mpsy,  mpsz,              
                mpex,     mpey,  mpez,
                
                mpex,     mpey,  mpez,
                mpsx,     mpey,  mpez,
                mpsx,     mpsy,  mpsz
        };

        vertexBuffer = Mult.allocateBuffer(mpic);

    }

    /**
     * Same as update() except for the quad size. Example: sx 1 adds 2.6 to w and 1.2 to h, and the
     * drawn quad uses those enlarged sizes.
     */
    public void update(float sx) {
        
        // free
        close();

        Bitmap bitmap = LoadTexture.textAsBitmap(text, size, color);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        
        // First, generate as many textures as needed
        textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);        
        
        // Begin updating the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        
        // Texture parameters
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        
        // Create the image
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
        // Bitmap is now in texture memory
        bitmap.recycle();

        float x, y, z;

        x = this.x;
        y = this.y;

        // Enlarge the quad by a margin scaled by sx
        w = render.GLESScreenW*2/render.width*bitmapWidth + 2.6f*sx;
        h = render.GLESScreenH*2/render.height*bitmapHeight + sx*1.2f;

        z = this.z;
        
        final float mpex = x + w;
        final float mpey = y + h;
        final float mpez = z;
        
        final float mpsx = x;
        final float mpsy = y;
        final float mpsz = z;

        final float[] mpic = {
                mpsx,     mpsy,  mpsz,
                mpex,     mpsy,  mpsz,              
                mpex,     mpey,  mpez,
                
                mpex,     mpey,  mpez,
                mpsx,     mpey,  mpez,
                mpsx,     mpsy,  mpsz,
        };

        vertexBuffer = Mult.allocateBuffer(mpic);

    }


    /**
     * Positions come from this object's buffer, while texture coordinates and normals come from
     * buffers shared by the renderer. Calling it before update or after close fails, because
     * textureId is then null.
     */
    public void print() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);       
        GLES20.glVertexAttribPointer(render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);                
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
        GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);        
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);      
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Like print, plus one float of colour per vertex from render.m2DColorID for shaders reading
     * mColorHandle.
     */
    public void print3D() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);       
        GLES20.glVertexAttribPointer(render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);                
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);
        GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DColorID);
        GLES20.glVertexAttribPointer(render.mColorHandle, 1, GLES20.GL_FLOAT, false, 0, 0);

        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }
    
    /**
     * Clearing the references after deleting means a second call deletes nothing.
     */
    public void close() {
        if (textureId!=null) GLES20.glDeleteTextures(1, textureId, 0);
        if (vertexBuffer!=null) GLES20.glDeleteBuffers(1, vertexBuffer, 0);
        
        textureId = null;
        vertexBuffer = null;
    }


    


}
