/*
 * A rectangular hit area that follows one press through idt: 99 when idle, the pointer id while
 * held, and 98 after that pointer lifts inside the rectangle, until chkUp consumes it.
 */
package com.obdator;

public class EmptyButton{
	public byte idt;
	public float x;
	public float y;
	public float w;
	public float h;
	
	EmptyButton(){
		idt = 99;
	}
	
	public void limit(float x, float y, float w, float h){
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;	
	}
	
	public boolean chkDown(){
		if(idt < 90) return true;
		return false;
	}

	public boolean chkUp(){
		if(idt == 98) {
			idt = 99;
			return true;
		}
		return false;
	}
	
	public boolean onTouchDown(byte pointerId, float touchX, float touchY){
		// A press is taken only from state 98 or 99, so a held button ignores other pointers;
		// touches exactly on an edge miss.
		if(this.idt > 97)
		if (touchX > this.x &&
			touchY > this.y &&
			touchX < this.x + this.w &&
			touchY < this.y + this.h) {
					this.idt = pointerId;
					return true;
		}
		return false;
	}
	
	public void onTouchUp(byte pointerId, float touchX, float touchY){
		if(this.idt == pointerId){
			if(touchX > this.x &&
			touchY > this.y &&
			touchX < this.x + this.w &&
			touchY < this.y + this.h)
				this.idt = 98;
			else this.idt = 99;
		}
	}
	
}
