package com.obdator;

/**
 * Tappable rectangle of a "[code:Mn]" run in a TextLinePrint, in GL units; id is the digit n.
 */
public class MarkRect {
    public float x,y,w,h;
    public byte id;
    public String text;

    MarkRect(float x, float y, float w, float h, byte id, String text){
        this.x=x;
        this.y=y;
        this.w=w;
        this.h=h;
        this.id=id;
        // text is kept as the same reference that was passed in.
        this.text=text;
    }
}
