package com.obdator;

/**
 * One point light of the LightList: position, RGB colour and intensity.
 */
public class Light {
    public float x,y,z;
    public float r,g,b;
    public float intensity;

    /**
     * brightness is stored as intensity; other fields are read directly.
     */
    Light(float x, float y, float z, float r, float g, float b, float brightness){
        this.x=x;
        this.y=y;
        this.z=z;
        this.r=r;
        this.g=g;
        this.b=b;
        intensity=brightness;
    }
}
