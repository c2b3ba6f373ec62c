/*
 * Shows a video as a small floating window over the GL scene, with a three-entry menu (play/pause,
 * move, close), a seek bar, and a tap area that switches to fullscreen. create builds the media
 * entry and the controls. print must then run every frame to draw and to act on button results,
 * while the onTouch methods feed it input. The fields moving (0 idle, 1 dragging, 2 released) and
 * mode (0 windowed, 1 fullscreen) carry state between the touch callbacks and print. Each
 * reposition closes and rebuilds the menu and seek bar, and the updateVC overloads keep the
 * video's own placement in step by converting GL coordinates to pixels.
 */
package com.obdator;

public class MiniMultPlayerV{
	public byte close;//0 no, 1 desde el mismo, 2 desde fuera
	private float movingx;
	private float movingy;
	private byte moving;
	private byte mode;
	private int idm;
	/**
	 * Set to 1 once the media reports loaded, so the texture swap in print happens only once.
	 */
	private byte imLoaded;
	public byte justFullscreen;
	private float lastx;
	private float lasty;
	/**
	 * 1 while a touch that began on a control is still down, which makes blockNextsTouch return
	 * true.
	 */
	private byte downing;
	private Time timeUpdate;
	private Time timePP;
	private boolean hide;
	private Image im;
	private EmptyButton eb;
	private FillButtonW fbw;
	private GLRenderer render;
	private MenuButton mbConf;
	private float bw;
	private float bh;
	
	MiniMultPlayerV(GLRenderer render){
		this.render=render;
		bw=render.percentSizeW(8f);
		bh=render.percentSizeH(8f);
		hide=false;
		idm=-1;
		timePP=new Time(true);
	}
	public void create(String pathVideo, byte justFullscreen, float x, float y){
		this.justFullscreen=justFullscreen;
		
		float bw2=(bw*2f);
		float bh2=(bh*2f);
		// The video area lies two button widths left of x and two heights up from y; each value is
		// shifted by the screen offset, scaled to pixels, then turned into a percent of the screen
		// for VideoConf.
		float xpx=render.width/render.GLESScreenSW*(x-bw2+render.GLESScreenW);
		float ypx=render.height/render.GLESScreenSH*(y+bh2+render.GLESScreenH);
		float wpx=render.width/render.GLESScreenSW*(bw*2);
		float hpx=render.height/render.GLESScreenSH*(bh*2);
		float xpc=(100f/(float)render.width)*xpx;
		float ypc=(100f/(float)render.height)*ypx;
		float wpc=(100f/(float)render.width)*wpx;
		float hpc=(100f/(float)render.height)*hpx;
		
		//creamos el media
		idm=render.medialist.add_copy(pathVideo);
		render.medialist.get(idm).setvc(new VideoConf(render, xpc, ypc, (wpc+.4f), hpc));
		
		//creamos botones
		mbConf=new MenuButton();
		// The menu sits one button height below the anchor y; prepareFullscreen adds bh back to
		// recover the anchor.
		mbConf.create(render,new String[]{render.mmpPlayText,render.mmpMoveText,render.mmpCloseText},render.mmpColorText,x,y-bh,bw,bh,render.BUTTON_MOVE_UP);
		fbw=new FillButtonW(render);
		fbw.limit(x-bw*2,y-bh,bw*2,bh);
		fbw.update();
		fbw.setPercent(0);
		eb=new EmptyButton();
		//creamos imagen neutra
		im=new Image(render);
		im.setTexture(render.backgroundMMPLoading);//neutra
		imBackground();
		//creamos el time
		timeUpdate=new Time(true);
		if(this.justFullscreen==1){
			prepareFullscreen();
		}
	}
	public void print(){
		if(hide){return;}
		// beginPP receives timePP and the close state; a true result marks the player as closed
		// from outside (2).
		if(render.beginPP(timePP,close)){
			close=2;
		}
		if(imLoaded==0 && render.medialist.get(idm).internMediaLoaded()){
			imLoaded=1;
			im.setTexture(render.backgroundMMPVideo);
		}
		//elegimos que imprimir
		if(moving==0){
			mbConf.print();
			im.print();
			fbw.print();
			seekv();
		}
		else{
			moving();
		}
		//interaccion
		if(mbConf.chkUp(0)){
			playpause();
		}
		else{
			// The justFullscreen menu holds only play and close, so index 1 is close there.
			if(justFullscreen==1){
				if(mbConf.chkUp(1)){
					close=1;
					timePP.play();//evitamos el backreturn
				}
			}
			else{
				// Pressing (not releasing) move starts a drag while windowed; in fullscreen the
				// same index is minimize and acts on release.
				if(mbConf.chkDown(1) && moving==0 && mode==0){
					prepareMoving();
				}
				else if(mbConf.chkUp(1) && moving==0 && mode==1){
					exitFullscreen();
				}
				else{
					// onTouchUp only turned 1 into 2; the new position is applied here during
					// print.
					if(moving==2){
						moved();
					}
					else if(mbConf.chkUp(2)){
						close=1;
						timePP.play();//evitamos el backreturn
					}
					else if(eb.chkUp()){
						prepareFullscreen();
					}
				}
			}
		}
		render.endPP();
	}
	private void prepareFullscreen(){
		mode=1;
		// mbConf.y is the anchor y minus bh, so adding bh restores the anchor that exitFullscreen
		// returns to.
		lastx=mbConf.x;
		lasty=mbConf.y+bh;
		// The video width leaves one button width for the menu column, and the height is cut by
		// bh, the height of the fullscreen seek bar.
		updateVC(render.percentPosX(0),render.percentPosY(0),render.percentSizeW(100)-bw,render.percentSizeH(100)-bh);
		updatePosButtonsFullscreen();
		imBackgroundFullscreen();
		// Hides the other players while this one is fullscreen; exitFullscreen and close undo it.
		render.hidemmps(true);
	}
	private void exitFullscreen(){
		mode=0;
		movingx=lastx;
		movingy=lasty;
		// Size returns to the windowed area of two button widths by two heights; moved then sets
		// position, controls and image from movingx/movingy.
		updateVC(bw*2,bh*2);
		moved();
		render.hidemmps(false);
	}
	private void playpause(){
		if(!render.medialist.get(idm).isPlaying()){
			render.medialist.get(idm).play();
		}
		else{
			render.medialist.get(idm).pause();
		}
	}
	private void seekv(){
		// Runs only once timeUpdate passes 80 and never while the bar is held, so a user drag is
		// not overwritten.
		if(timeUpdate.get()>80 && !fbw.chkDown()){
			int p=render.medialist.get(idm).getCurrentPosition();
			int l=render.medialist.get(idm).getDuration();
			// On release, seek to duration/100 times percent: a duration of 200000 at 25 percent
			// gives 50000.
			if(fbw.chkUp()){
				float s=l/100f;
				s*=fbw.getPercent();
				render.medialist.get(idm).seekTo((int)s);
			}
			// The bar then shows progress: position 50000 of 200000 sets 25 percent.
			fbw.setPercent((100f/(float)l)*p);
			timeUpdate.play();
		}
	}
	private void prepareMoving(){
		// The native video gets onPause on the UI thread; moved later calls onPosition for it.
		if(render.medialist.get(idm).internMediaLoaded()){
			render.main.runOnUiThread(new Runnable() {
	        	public void run() {
	        		render.medialist.get(idm).onPause();
	        	}
	        });
			
		}
		moving=1;
	}
	private void imBackground(){
		im.setLimits(mbConf.x-(bw*2f),mbConf.y+bh,bw*2,bh*2);
		eb.limit(mbConf.x-(bw*2f),mbConf.y+bh,bw*2,bh*2);
	}
	private void imBackgroundFullscreen(){
		im.setLimits(render.percentPosX(0),render.percentPosY(0),render.percentSizeW(100)-bw,render.percentSizeH(100));
		eb.limit(0,0,0,0);
	}
	private void moving(){
		// While dragging, the preview is repositioned at most once per 80 timer units but drawn
		// every frame.
		if(timeUpdate.get()>80){
			im.setLimits(movingx-(bw*2f),movingy,bw*2,bh*2);
			timeUpdate.play();
		}
		im.print();
	}
	private void moved(){
		moving=0;
		updatePosButtons(movingx,movingy);
		updateVC();
		if(render.medialist.get(idm).loadedHere==1 && !render.medialist.get(idm).isNull()){
			render.medialist.get(idm).onPosition();
		}
		imBackground();
	}
	private void updateVC(){
		
		float bw2=(bw*2f);
		float bh2=(bh*2f);
		float xpx=render.width/render.GLESScreenSW*(movingx-bw2+render.GLESScreenW);
		float ypx=render.height/render.GLESScreenSH*(movingy+bh2+render.GLESScreenH);
		// Pixel y is flipped against the screen height; only this overload flips, and the others
		// write converted values directly.
		ypx=(float)render.height-ypx;
		// Before loading, the position goes to the entry's own vc; after loading, to the live
		// video's vc.
		if(render.medialist.get(idm).internMediaLoaded()){
			render.medialist.get(idm).video.vc.x=(int)xpx;
			render.medialist.get(idm).video.vc.y=(int)ypx;
		}
		else{
			render.medialist.get(idm).vc.x=(int)xpx;
			render.medialist.get(idm).vc.y=(int)ypx;
		}
	}
	private void updateVC(float x, float y, float w, float h){
		float xpx=render.width/render.GLESScreenSW*(x+render.GLESScreenW);
		float ypx=render.height/render.GLESScreenSH*(y+render.GLESScreenH);
		float wpx=render.width/render.GLESScreenSW*w;
		float hpx=render.height/render.GLESScreenSH*h;
		if(render.medialist.get(idm).internMediaLoaded()){
			render.medialist.get(idm).video.vc.x=(int)xpx;
			render.medialist.get(idm).video.vc.y=(int)ypx;
			render.medialist.get(idm).video.vc.w=(int)wpx;
			render.medialist.get(idm).video.vc.h=(int)hpx;
			// Only a loaded video is told to re-place itself here.
			render.medialist.get(idm).onPosition();
		}
		else{
			render.medialist.get(idm).vc.x=(int)xpx;
			render.medialist.get(idm).vc.y=(int)ypx;
			render.medialist.get(idm).vc.w=(int)wpx;
			render.medialist.get(idm).vc.h=(int)hpx;
		}
	}
	private void updateVC(float w, float h){
		float wpx=render.width/render.GLESScreenSW*w;
		float hpx=render.height/render.GLESScreenSH*h;
		if(render.medialist.get(idm).internMediaLoaded()){
			render.medialist.get(idm).video.vc.w=(int)wpx;
			render.medialist.get(idm).video.vc.h=(int)hpx;
		}
		else{
			render.medialist.get(idm).vc.w=(int)wpx;
			render.medialist.get(idm).vc.h=(int)hpx;
		}
	}
	private void updatePosButtons(float x, float y){
		// The menu and bar are rebuilt at the new place rather than moved; the bar restarts at 0
		// until seekv refreshes it.
		mbConf.close();
		fbw.close();
		fbw=null;
		mbConf.create(render,new String[]{render.mmpPlayText,render.mmpMoveText,render.mmpCloseText},render.mmpColorText,x,y-bh,bw,bh,render.BUTTON_MOVE_UP);
		fbw=new FillButtonW(render);
		fbw.limit(x-bw*2,y-bh,bw*2,bh);
		fbw.update();
		fbw.setPercent(0);
	}
	private void updatePosButtonsFullscreen(){
		mbConf.close();
		fbw.close();
		fbw=null;
		if(justFullscreen==0){
			// Right-edge menu column; y is minus half of bh per entry, so three entries give
			// -1.5*bh and two give -bh.
			mbConf.create(render,new String[]{render.mmpPlayText,render.mmpMinimizeText,render.mmpCloseText},render.mmpColorText,render.percentPosX(100)-bw,-(bh*3f/2f),bw,bh,render.BUTTON_MOVE_UP);
		}
		else{
			mbConf.create(render,new String[]{render.mmpPlayText,render.mmpCloseText},render.mmpColorText,render.percentPosX(100)-bw,-(bh*2f/2f),bw,bh,render.BUTTON_MOVE_UP);
		}
		fbw=new FillButtonW(render);
		fbw.limit(render.percentPosX(0),render.percentPosY(0),render.percentSizeW(100)-bw,bh);
		fbw.update();
		fbw.setPercent(0);
	}
	public boolean onTouchDown(byte id, float x, float y){
		// A hidden or closing player claims no touches.
		if(hide || close!=0){return false;}
		if(moving==0){
			if(mbConf.onTouchDown(id, x, y)){
				downing=1;
			}
			if(fbw.onTouchDown(id, x, y)){
				downing=1;
			}
			if(eb.onTouchDown(id, x, y)){
				downing=1;
			}
		}
		// Every touch down records the point as a possible drag start, but only strictly inside
		// margins of one button width and one height (two on the upper y bound); outside them the
		// last value is kept.
		if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw){
			movingx=x;
		}
		if(y>render.GLESScreenY+bh && y<render.GLESScreenH-(bh*2f)){
			movingy=y;
		}
		return blockNextsTouch();
	}
	public void onTouchMotion(byte id, float x, float y){
		if(moving==0){
			fbw.onTouchMotion(id, x, y);
		}
		else{
			if(x>render.GLESScreenX+bw && x<render.GLESScreenW-bw){
				movingx=x;
			}
			if(y>render.GLESScreenY+bh && y<render.GLESScreenH-(bh*2f)){
				movingy=y;
			}
		}
	}
	public void onTouchUp(byte id, float x, float y){
		// Ending a drag only flags it; print applies it on its next pass.
		if(moving==1){
			moving=2;
		}
		mbConf.onTouchUp(id, x, y);
		fbw.onTouchUp(id, x, y);
		eb.onTouchUp(id, x, y);
		downing=0;
	}
	/**
	 * Touches stay with this player while fullscreen or while a control holds a touch.
	 */
	public boolean blockNextsTouch(){
		return mode==1 || downing==1;
	}
	public void hidemmp(boolean hide){
		// Ignored in fullscreen; while windowed, the native video's z-order follows visibility.
		if(mode==0){
			render.medialist.get(idm).setZOrderOnTop(!hide);
			this.hide=hide;
			timePP.play();//evitamos el backreturn
		}
	}
	public void close(){
		// A second call returns at once because idm is reset to -1 below.
		if(idm==-1){return;}
		im.close();
		im=null;
		render.medialist.remove(idm);
		mbConf.close();
		mbConf=null;
		fbw.close();
		fbw=null;
		timeUpdate=null;
		eb=null;
		hide=false;
		idm=-1;
		if(mode==1){
			render.hidemmps(false);
		}
		mode=0;
		timePP=null;
	}
}
