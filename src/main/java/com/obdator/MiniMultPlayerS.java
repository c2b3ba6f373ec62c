/*
 * Plays a media entry copied into render.medialist, whose index is kept in idm, through a
 * three-entry MenuButton for play/pause, move and close. A FillButtonW bar shows the playback
 * position and seeks when released. The image swaps from the loading texture to the sound texture
 * once the entry reports its media loaded. Moving and closing use the same states as
 * MiniMultPlayerI: moving goes 0, 1, 2, and close goes 1 then 2, after which the owning list
 * removes the player.
 */
package com.obdator;

public class MiniMultPlayerS {
	private GLRenderer render;
	private FillButtonW fbw;
	private MenuButton mbConf;
	private Image im;
	private float bw, bh, movingx, movingy;
	private Time timeUpdate, timePP;
	private byte moving, downing, imLoaded;
	public boolean hide;
	/**
	 * Holds -1 until create registers the media and again after close; close returns early on -1,
	 * so a second close does nothing.
	 */
	private int idm;
	public byte close;
	
	MiniMultPlayerS(GLRenderer r) {
		render = r;
		bw=render.percentSizeW(8f);
		bh=render.percentSizeH(8f);
		hide = false;
		idm=-1;
		timePP=new Time(true);
	}
	
	public void create(String path, float pw, float ph) {
		idm = render.medialist.add_copy(path);
		mbConf = new MenuButton();
        // The menu sits one bh above the given point, with the progress bar on the same row to its
        // left and the image one bh lower than the menu.
        mbConf.create(render, new String[]{render.mmpPlayText, render.mmpMoveText, render.mmpCloseText}, render.mmpColorText, pw, ph-bh, bw, bh, render.BUTTON_MOVE_UP);
        fbw=new FillButtonW(render);
        fbw.limit(pw-bw*2, ph-bh, bw*2, bh);
        fbw.update();
        fbw.setPercent(0f);
        im=new Image(render);
        im.setTexture(render.backgroundMMPLoading);
        imBackground();
        timeUpdate=new Time(true);
	}
	
	public void print() {
		if(hide) return;
		if(render.beginPP(timePP, close)) close=2;
		// imLoaded makes the texture swap happen only once.
		if(imLoaded==0 && render.medialist.get(idm).internMediaLoaded()) {
			imLoaded=1;
			im.setTexture(render.backgroundMMPSound);
		}
		if(moving==0) {
			mbConf.print();
			im.print();
			fbw.print();
			seekv();
		} else {
			moving();
		}
		// There is no fullscreen mode here, so the branches cover only play/pause, move and close.
		if(mbConf.chkUp(0)) { //PLAYPAUSE
			playpause();
		} else if(mbConf.chkDown(1) && moving==0) { //Move_UP
			moving=1;
		} else if(moving==2) {
			moved();
		} else if(mbConf.chkUp(2)) { //CLOSE
			close=1;
			timePP.play();
		}
		render.endPP();
	}
	
	private void playpause() {
		if(!render.medialist.get(idm).isPlaying())
			render.medialist.get(idm).play();
		else
			render.medialist.get(idm).pause();
	}
	
	private void seekv() {
		// Skips the update while the bar is held so the user's drag is not overwritten. On release
		// it seeks to that percent of the duration: a total of 200000 at 25% gives (200000/100)*25
		// = 50000. It then sets the bar from the current position, so a cp of 50000 gives
		// (100/200000)*50000 = 25.
		if(timeUpdate.get()>100 && !fbw.chkDown()) {
			int cp = render.medialist.get(idm).getCurrentPosition();
			int total = render.medialist.get(idm).getDuration();
			if(fbw.chkUp()) render.medialist.get(idm).seekTo((int)((total/100f)*fbw.getPercent()));
			fbw.setPercent((100f/total)*cp);
			timeUpdate.play();
		}
	}
	
	private void imBackground() {
		im.setLimits(mbConf.x-bw*2, mbConf.y+bh, bw*2, bh*2);
	}
	
	private void moving() {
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
		// fbw is rebuilt at the new position and restarts at 0% until the next seekv pass
		// refreshes it.
		fbw.close();
		fbw=null;
        mbConf.create(render, new String[]{render.mmpPlayText, render.mmpMoveText, render.mmpCloseText}, render.mmpColorText, px, py-bh, bw, bh, render.BUTTON_MOVE_UP);
        fbw=new FillButtonW(render);
        fbw.limit(px-bw*2, py-bh, bw*2, bh);
        fbw.update();
        fbw.setPercent(0f);
	}
	
	public boolean onTouchDown(byte pointerid, float x, float y) {
		if(hide || close!=0) return false;
		if(moving==0) {
			if(mbConf.onTouchDown(pointerid, x, y))
				downing=1;
			if(fbw.onTouchDown(pointerid, x, y))
				downing=1;
		}
		if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw) movingx=x;
		if(y>render.GLESScreenY+bh && y<render.GLESScreenH-bh*2) movingy=y;
		return blockNextsTouch();
	}
	
	public void onTouchMotion(byte pointerid, float x, float y) {
		// While not moving, motion drives the seek bar; while moving, it updates the drop point
		// within the screen margins.
		if(moving==0) fbw.onTouchMotion(pointerid, x, y);
		else {
			if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw) movingx=x;
			if(y>render.GLESScreenY+bh && y<render.GLESScreenH-bh*2) movingy=y;
		}
	}
	
	public void onTouchUp(byte pointerid, float x, float y) {
		if(moving==1) moving=2;
		mbConf.onTouchUp(pointerid, x, y);
		fbw.onTouchUp(pointerid, x, y);
		downing=0;
	}
	
	public boolean blockNextsTouch() {
		// Only a press on a control blocks later players; this player has no fullscreen capture.
		if(downing==1) return true;
		else return false;
	}
	
	public void hidemmp(boolean sts) {
		hide=sts;
		timePP.play();
	}
	
	public void close() {
		if(idm==-1) return;
		im.close();
		im=null;
		// Removes the media entry from render.medialist.
		render.medialist.remove(idm);
		mbConf.close();
		mbConf=null;
		fbw.close();
		fbw=null;
		timeUpdate = null;
		hide=false;
		idm=-1;
		timePP = null;
	}
}
