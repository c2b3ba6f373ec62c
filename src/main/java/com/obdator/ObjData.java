/*
 * Plain holder for one model's vertex, texture-coordinate and normal arrays, lighting bytes,
 * texture name and collision boxes; close releases them.
 */
package com.obdator;

public class ObjData{
    float[] positions, texCoordinates, normals;
    ModelCollision mc;
    byte[] lighting;
    String texture;
    int sizeVertices;

    float rotateTextureX=1f;

    public ObjData(){

    }

    public void close(){
        positions = null;
        normals = null;
        texCoordinates = null;
        if(mc!=null) mc.close();
        mc=null;
        lighting = null;
    }
}
