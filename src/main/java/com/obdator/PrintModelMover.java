/*
 * Draws one object from the renderer's object list under its own transform. translate, rotate and
 * scale each keep an array and an on flag. run rebuilds the model matrix from identity, applies
 * them in that order, then calls callMatrix3 and prints. The arrays are kept by reference, so
 * caller changes show on the next run; close removes the object from the list.
 */
package com.obdator;

import android.opengl.Matrix;

public class PrintModelMover {
    GLRenderer render;
    public int idm;

    public float[] tpos, rpos, spos;
    public byte t, r, s;

    PrintModelMover(GLRenderer gl, String type){
        render = gl;
        idm = gl.objlist.add_mover(type);
    }

    public void translate(boolean status, float[] array){
        if (status){
            t = 1;
            tpos = array;
        }else{
            t = 0;
            tpos = null;
        }
    }

    public void rotate(boolean status, float[] array){
        if (status){
            r = 1;
            rpos = array;
        }else{
            r = 0;
            rpos = null;
        }
    }

    public void scale(boolean status, float[] array){
        if (status){
            s = 1;
            spos = array;
        }else{
            s = 0;
            spos = null;
        }
    }

    public void run(){
        Matrix.setIdentityM(render.mModelMatrix, 0);
        if (t==1) Matrix.translateM(render.mModelMatrix, 0, tpos[0], tpos[1], tpos[2]);
        if (r==1) Matrix.rotateM(render.mModelMatrix, 0, rpos[0], rpos[1], rpos[2], rpos[3]);
        if (s==1) Matrix.scaleM(render.mModelMatrix, 0, spos[0], spos[1], spos[2]);
        render.callMatrix3();
        render.objlist.print(idm);
    }

    public void close(){
        tpos = null;
        rpos = null;
        spos = null;
        render.objlist.remove(idm);
    }
}
