/*
 * Draws a toggle button as a textured rectangle and flips its toggled state when a touch both
 * starts and ends inside it. Its texture comes either from the renderer's shared image list by
 * name or, after text is called, from a text bitmap that LoadTexture renders into a texture of its
 * own. The update method builds that texture and the vertex buffer, so it must follow background
 * or text and limit; fast does all of this in one call. touchState holds the owning touch id while
 * pressed, 98 for a finished tap not yet read, and 99 when idle.
 */
package com.obdator;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class CheckButton {
    private GLRenderer render;

    private float x,y;
    public float w,h;
    private float sizet;
    private int color;
    private String text;
    public String IDI;

    private byte withtext;

    private int [] textureIds;
    private int [] vertexBufferIds;

    private byte touchState;
    private boolean toggled;

    CheckButton(GLRenderer render){
        this.render=render;

        withtext=0;
        // 99 is the idle value; onTouchDown accepts a new touch only while the state is 98 or 99.
        touchState=99;
        toggled=false;
    }

    //Image...
    public void background(String imageN){
        IDI = imageN;
    }

    //Text
    public void text(String t,int color, int sizeText){
        text=t;
        this.color=color;
        sizet=sizeText;
        withtext=1;
    }

    public void limit(float posx,float posy,float sizew,float sizeh){
        x=posx;
        y=posy;
        w=sizew;
        h=sizeh;
    }

    public void fast(String imageN,float posx,float posy,float sizew,float sizeh){
        IDI =imageN;
        withtext=0;

        x=posx;
        y=posy;
        w=sizew;
        h=sizeh;

        update();
    }

    public void update(){
        Bitmap img;
        // withtext 0 uses the shared image list entry for IDI; otherwise a separate GL texture is
        // made from the text bitmap, which is recycled once uploaded.
        if(withtext==0){
            textureIds=new int[1];
        textureIds[0]=render.imagelist.add(IDI);
        }else{
            img=LoadTexture.buttonAsBitmap(render,this,text,sizet,color);

            textureIds=new int[1];
            GLES20.glGenTextures(1,textureIds,0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);

            img.recycle();
        }

        // Two triangles covering the rectangle, two floats per vertex, matching the six-vertex
        // draw in both print methods.
        float to_print[]={
                x , y,
                x+w , y,
                x+w , y+h,
                x+w , y+h,
                x , y+h,
                x , y
        };

        vertexBufferIds = Mult.allocateBuffer(to_print);
    }

    public boolean getSts(){
        return toggled;
    }

    public void print(){
        // The pressed look shows while a touch is held (any state below 98) or while the button is
        // toggled on.
        if(touchState >= 98 && !toggled)printUp();
        else printDown();
    }

    private void printDown(){
        // Tints the ambient light with colorButtonDown for this draw only; updateAmbient at the
        // end restores it for later draws.
        render.lightlist.ambientSimpleModifier2D(render.colorButtonDown[0],render.colorButtonDown[1],render.colorButtonDown[2],1.0f);
        if(withtext==1) GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        else render.imagelist.print(textureIds[0]);

        //Spot
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vertexBufferIds[0]);

        //Send Spot
        GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);

        //Send texture and matrix
        GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);

        //Send normals | sides
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        // The array buffer can be unbound before drawing because each attribute pointer has
        // already recorded its buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //Draw spot
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        render.lightlist.updateAmbient();
    }

    private void printUp(){
        if(withtext==1) GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        else render.imagelist.print(textureIds[0]);

        //Spot
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vertexBufferIds[0]);

        //Send Spot
        GLES20.glVertexAttribPointer(render.mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DTexCoordinateID);

        //Send texture and matrix
        GLES20.glVertexAttribPointer(render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, render.m2DNormalID);

        //Send normals | sides
        GLES20.glVertexAttribPointer(render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //Draw spot
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    public boolean chkDown(){
        // True only while a touch owns the button, which assumes touch ids below 90.
        if(touchState < 90) return true;
        else return false;
    }

    public boolean chkUp(){
        // Reads and consumes a finished tap, so it returns true once per tap.
        if(touchState == 98){
            touchState = 99;
            return true;
        }
        else return false;
    }

    public boolean onTouchDown(byte touchID,float x, float y){
        // Edges are exclusive: with limit(10, 20, 100, 50), x 10 misses and x 10.5 hits.
        if(touchState > 97 &&
                x > this.x &&
                y > this.y &&
                x < this.x+w &&
                y < this.y+h){
            touchState=touchID;
            return true;
        }else return false;
    }

    /**
     * Only the touch that pressed the button can release it; a release inside toggles and leaves
     * 98 for chkUp, and a release outside cancels to 99.
     */
    public void onTouchUp(byte touchID,float x, float y){
        if(touchState == touchID){
            if(x > this.x &&
                y > this.y &&
                x < this.x+w &&
                y < this.y+h){
                toggled=!toggled;

                touchState=98;/*consume input*/
            }else touchState = 99;
        }else return;
    }

    public void close(){
        // withtext decides how the texture is freed: a text texture is deleted, while a named
        // image is returned to the image list.
        if(textureIds != null){
            if(withtext == 1) GLES20.glDeleteTextures(1,textureIds,0);
            else render.imagelist.remove(textureIds[0]);
            withtext = 0;
        }

        if(vertexBufferIds != null)
        GLES20.glDeleteBuffers(1, vertexBufferIds, 0);

        textureIds = null;
        vertexBufferIds = null;
    }
}
