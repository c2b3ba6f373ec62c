/*
 * Shows a textured image, loaded from a path, beside a two-entry MenuButton, with an EmptyButton
 * over the image so a tap opens fullscreen. The moving byte goes from 0 to 1 when button 0 is
 * pressed and from 1 to 2 on release in onTouchUp. It returns to 0 when print calls moved(), which
 * rebuilds the controls at movingx, movingy. close goes to 1 when the closing animation starts and
 * to 2 once render.beginPP reports it done, after which the owning list removes the player.
 * Fullscreen asks render to hide the other players and shows them again on exit or close.
 */
package com.obdator;

public class MiniMultPlayerI {
	private GLRenderer render;
	private MenuButton mbConf;
	private Image im;
	private float bw, bh, movingx, movingy, lastx, lasty;
	private Time timeUpdate, timePP;
	private byte moving, downing;
	public byte justFullscreen; // 1=yes // 0 =no
	private byte mode; //0=normal // 1=fullscreen
	private boolean hide;
	public byte close;
	private EmptyButton eb;
	
	MiniMultPlayerI(GLRenderer r) {
		render = r;
		// Each button cell is 8% of the screen width and height; the image is drawn at twice that
		// size.
		bw=render.percentSizeW(8f);
		bh=render.percentSizeH(8f);
		hide = false;
		timePP=new Time(true);
	}
	
	public void create(String path, byte fullscreen, float pw, float ph) {
		justFullscreen = fullscreen;
		mbConf = new MenuButton();
        mbConf.create(render, new String[] { render.mmpMoveText, render.mmpCloseText }, render.mmpColorText, pw, ph, bw, bh, render.BUTTON_MOVE_UP);
        im=new Image(render);
        im.setTexture(path);
        timeUpdate=new Time(true);
        eb=new EmptyButton();
        imBackground();
        // A justFullscreen of 1 opens straight into fullscreen, where the only button closes the
        // player instead of minimizing it.
        if(justFullscreen == 1)
			prepareFullscreen();
	}
	
	public void print() {
		if(hide) return;
		// Once the transition started through timePP finishes, close becomes 2 and the owner drops
		// this player on its next pass.
		if(render.beginPP(timePP, close)) close=2;
		if(moving==0) {
			mbConf.print();
			im.print();
		} else {
			moving();
		}
		if(mbConf.chkDown(0) && moving==0 && mode==0) {
			moving=1;
		} else if(mbConf.chkUp(0) && moving==0 && mode==1) {
			if(justFullscreen==0)
				exitFullscreen();
			else {
				close=1;
				timePP.play();
			}
		} else if(moving==2) {
			moved();
		} else if(justFullscreen==0 && mbConf.chkUp(1)) {
			close=1;
			timePP.play();
		} else if(eb.chkUp()) {
			prepareFullscreen();
		}
		render.endPP();
	}
	
	private void prepareFullscreen() {
		mode=1;
		// Saves the windowed button position so exitFullscreen can put the controls back there.
		lastx=mbConf.x;
		lasty=mbConf.y;
		updatePosButtonsFullscreen();
		imBackgroundFullscreen();
		render.hidemmps(true);
	}
	
	private void exitFullscreen() {
		mode=0;
		// Reuses moved() to rebuild the controls at the saved position.
		movingx=lastx;
		movingy=lasty;
		moved();
		render.hidemmps(false);
	}
	
	private void imBackground() {
		// The image sits to the left of the button column, and the EmptyButton shares its
		// rectangle, so tapping the image triggers fullscreen.
		im.setLimits(mbConf.x-bw*2, mbConf.y, bw*2, bh*2);
		eb.limit(mbConf.x-bw*2, mbConf.y, bw*2, bh*2);
	}
	
	private void imBackgroundFullscreen() {
		im.setLimits(render.percentPosX(0f), render.percentPosY(0f), render.percentSizeW(100f)-bw, render.percentSizeH(100f));
		// A zero-size EmptyButton cannot be hit, so fullscreen cannot be entered again while it is
		// already on.
		eb.limit(0f, 0f, 0f, 0f);
	}
	
	private void moving() {
		// Moves the dragged image only when timeUpdate.get() exceeds 80, which limits how often it
		// is repositioned during a drag.
		if(timeUpdate.get()>80) {
			im.setLimits(movingx-bw*2, movingy, bw*2, bh*2);
			timeUpdate.play();
		}
		im.print();
	}
	
	private void moved() {
		moving=0;
		updatePosButtons(movingx, movingy);
		imBackground();
	}
	
	private void updatePosButtons(float px, float py) {
		mbConf.close();
        mbConf.create(render, new String[]{render.mmpMoveText, render.mmpCloseText}, render.mmpColorText, px, py, bw, bh, render.BUTTON_MOVE_UP);
	}
	
	private void updatePosButtonsFullscreen() {
		mbConf.close();
		if(justFullscreen == 0)
			mbConf.create(render, new String[]{render.mmpMinimizeText, render.mmpCloseText}, render.mmpColorText, render.percentPosX(100f)-bw, -bh, bw, bh, render.BUTTON_MOVE_UP);
		else
			mbConf.create(render, new String[]{render.mmpCloseText}, render.mmpColorText, render.percentPosX(100f)-bw, -bh, bw, bh, render.BUTTON_MOVE_UP);
    }
	
	public boolean onTouchDown(byte pointerid, float x, float y) {
		if(hide || close!=0) return false;
		if(moving==0) {
			if(mbConf.onTouchDown(pointerid, x, y))
				downing=1;
			if(eb.onTouchDown(pointerid, x, y))
				downing=1;
		}
		// Coordinates outside the margins are ignored and the last accepted value is kept. For
		// example, with bw at 80 on a screen from 0 to 1000, only an x strictly between 80 and 920
		// is taken. The bottom margin is 2*bh, the image height.
		if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw) movingx=x;
		if(y>render.GLESScreenY+bh && y<render.GLESScreenH-bh*2) movingy=y;
		return blockNextsTouch();
	}
	
	public void onTouchMotion(byte pointerid, float x, float y) {
		if(moving==1) {
			if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw) movingx=x;
			if(y>render.GLESScreenY+bh && y<render.GLESScreenH-bh*2) movingy=y;
		}
	}
	
	public void onTouchUp(byte pointerid, float x, float y) {
		if(moving==1) moving=2;
		mbConf.onTouchUp(pointerid, x, y);
		eb.onTouchUp(pointerid, x, y);
		downing=0;
	}
	
	public boolean blockNextsTouch() {
		// In fullscreen every press is swallowed; otherwise only a press that hit a control is.
		if(mode==1 || downing==1) return true;
		else return false;
	}
	
	public void hidemmp(boolean sts) {
		// Ignored in fullscreen, so the fullscreen player stays visible while the others are
		// hidden.
		if(mode==0) {
			hide=sts;
			timePP.play();
		}
	}
	
	public void close() {
		if(im!=null) im.close();
		im=null;
		if(mbConf!=null) mbConf.close();
		mbConf=null;
		timeUpdate = null;
		hide=false;
		// Shows the other players again if this one is closed while in fullscreen.
		if(mode==1) render.hidemmps(false);
		mode=0;
		timePP = null;
	}
}
