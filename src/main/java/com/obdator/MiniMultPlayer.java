/*
 * Keeps four lists of floating player widgets, inserting each new one at index 0, and passes
 * drawing, touch, hiding and shutdown on to them. print covers mmpi, mmps and mmpv, and printVGL
 * covers mmpvgl. Both remove a player once its close field reaches 2. count and have record
 * whether any player is left, so most methods return at once when there are none. hideSts keeps
 * the last hide request so players added later start in the same state, and close() nulls the
 * lists, so it must be the last call on the object.
 */
package com.obdator;

import java.util.Vector;

public class MiniMultPlayer {
	private boolean hideSts;
	private GLRenderer render;
	private Vector<MiniMultPlayerI> mmpi;
	private Vector<MiniMultPlayerS> mmps;
	private Vector<MiniMultPlayerV> mmpv;
	private Vector<MiniMultPlayerVGL> mmpvgl;
    private byte have;
    private int count;
    /**
     * mframevideo and currentframe pace extraRunning; currentupdate is the round-robin index into
     * mmpvgl.
     */
    public int mframevideo=20, currentframe=0, currentupdate=0;
    
	public MiniMultPlayer(GLRenderer r) {
		render = r;
		mmpi=new Vector<MiniMultPlayerI>();
		mmps=new Vector<MiniMultPlayerS>();
		mmpv=new Vector<MiniMultPlayerV>();
		mmpvgl=new Vector<MiniMultPlayerVGL>();
	}
	
	public void add_mmpi(String path, boolean fullscreen) {
		mmpi.add(0, new MiniMultPlayerI(render));
		// The position is a random screen percentage between 30 and 70 on each axis, turned into
		// coordinates by percentPosX and percentPosY.
		int sx=Mult.getRandom(30, 70); 
		int sy=Mult.getRandom(30, 70); //dos puntos random de sx y sy
		mmpi.get(0).create(path, fullscreen ? (byte)1 : (byte)0, render.percentPosX(sx), render.percentPosY(sy));
		// Applies the stored hide state, so a player added while the others are hidden starts
		// hidden too.
		mmpi.get(0).hidemmp(hideSts);
		count++;
		// have only goes back to 0 through countR, when count returns to zero.
		have=1;
	}
	
	public void add_mmps(String path) {
		mmps.add(0, new MiniMultPlayerS(render));
		int sx=Mult.getRandom(30, 70); 
		int sy=Mult.getRandom(30, 70); //dos puntos random de sx y sy
		mmps.get(0).create(path, render.percentPosX(sx), render.percentPosY(sy));
		mmps.get(0).hidemmp(hideSts);
		count++;
		have=1;
	}
	public void add_mmpv(String path, boolean fullscreen) {
		mmpv.add(0, new MiniMultPlayerV(render));
		int sx=Mult.getRandom(30, 70); 
		int sy=Mult.getRandom(30, 70); //dos puntos random de sx y sy
		mmpv.get(0).create(path, fullscreen ? (byte)1 : (byte)0, render.percentPosX(sx), render.percentPosY(sy));
		mmpv.get(0).hidemmp(hideSts);
		count++;
		have=1;
	}

	public void add_mmpvgl(int vgl, boolean fullscreen, float[] eye, float[] look) {
		mmpvgl.add(0, new MiniMultPlayerVGL(render));
		int sx=Mult.getRandom(30, 70); 
		int sy=Mult.getRandom(30, 70); //dos puntos random de sx y sy
		mmpvgl.get(0).create(vgl, fullscreen ? (byte)1 : (byte)0, render.percentPosX(sx), render.percentPosY(sy));
		mmpvgl.get(0).glcpf.eye=eye;
		mmpvgl.get(0).glcpf.look=look;
		mmpvgl.get(0).hidemmp(hideSts);
		count++;
		have=1;
	}
	
	public void print() {
		if(have==0) return;
		for(int i=0; i<mmpi.size(); i++) {
			if(mmpi.get(i).close!=2) {
				mmpi.get(i).print();
				continue;
			} else {
				// A close value of 2 means the player's closing transition has finished, so it is
				// released and dropped here. Stepping i back stops the element that shifted into
				// slot i from being skipped.
				mmpi.get(i).close();
				mmpi.remove(i);
				i--;
				countR();
			}
		}
		for(int i=0; i<mmps.size(); i++) {
			if(mmps.get(i).close!=2) {
				mmps.get(i).print();
				continue;
			} else {
				mmps.get(i).close();
				mmps.remove(i);
				i--;
				countR();
			}
		}
		for(int i=0; i<mmpv.size(); i++) {
			if(mmpv.get(i).close!=2) {
				mmpv.get(i).print();
				continue;
			} else {
				mmpv.get(i).close();
				mmpv.remove(i);
				i--;
				countR();
			}
		}
	}
	
	/**
	 * Runs the same draw-and-remove pass as print, on mmpvgl alone.
	 */
	public void printVGL() {
		for(int i=0; i<mmpvgl.size(); i++) {
			if(mmpvgl.get(i).close!=2) {
				mmpvgl.get(i).print();
				continue;
			} else {
				mmpvgl.get(i).close();
				mmpvgl.remove(i);
				i--;
				countR();
			}
		}
	}
	
	/**
	 * Each removal decrements count; have is cleared only when count reaches exactly zero.
	 */
	private void countR() {
		count--;
		if(count==0) {
			have=0;
		}	
	}
	
	public int size() { return count; }
	
	/**
	 * With mframevideo at 20, the method returns early while currentframe is 0 through 20 and
	 * resets it on the 22nd call. So one mmpvgl player gets defUpdate every 22 calls, and the
	 * players take turns.
	 */
	public void extraRunning() {
		if(have==0) return;
		if(currentframe<=mframevideo) {
			currentframe++;
			return;
		} else {
			currentframe=0;
			if(mmpvgl.size()!=0) {
				// Wraps the index, which also covers the list having shrunk since the last update.
				if(currentupdate>=mmpvgl.size()) currentupdate=0;
				mmpvgl.get(currentupdate).defUpdate();
				currentupdate++;
			}
		}
	}
	
	/**
	 * Offers the press to mmpvgl, mmpv, mmps and mmpi in that order and stops at the first player
	 * that claims it. It then returns true so the caller can treat the touch as consumed.
	 */
	public boolean onTouchDown(byte pointerid, float x, float y) {
		if(have==0) return false; 
		for(int i=0; i<mmpvgl.size(); i++) {
			if(mmpvgl.get(i).onTouchDown(pointerid, x, y)) {
				return true;
			}
		}

		for(int i=0; i<mmpv.size(); i++) {
			if(mmpv.get(i).onTouchDown(pointerid, x, y)) {
				return true;
			}
		}
		
		for(int i=0; i<mmps.size(); i++) {
			if(mmps.get(i).onTouchDown(pointerid, x, y)) {
				return true;
			}
		}
		
		for(int i=0; i<mmpi.size(); i++) {
			if(mmpi.get(i).onTouchDown(pointerid, x, y)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Motion and release go to every player with no early stop, so a player that took the press
	 * always sees the matching events.
	 */
	public void onTouchMotion(byte pointerid, float x, float y) {
		if(have==0) return; 
		for(int i=0; i<mmpi.size(); i++) {
			mmpi.get(i).onTouchMotion(pointerid, x, y);
		}
		for(int i=0; i<mmps.size(); i++) {
			mmps.get(i).onTouchMotion(pointerid, x, y);
		}
		for(int i=0; i<mmpv.size(); i++) {
			mmpv.get(i).onTouchMotion(pointerid, x, y);
		}
		for(int i=0; i<mmpvgl.size(); i++) {
			mmpvgl.get(i).onTouchMotion(pointerid, x, y);
		}
	}
	
	public void onTouchUp(byte pointerid, float x, float y) {
		if(have==0) return; 
		for(int i=0; i<mmpi.size(); i++) {
			mmpi.get(i).onTouchUp(pointerid, x, y);
		}
		for(int i=0; i<mmps.size(); i++) {
			mmps.get(i).onTouchUp(pointerid, x, y);
		}
		
		for(int i=0; i<mmpv.size(); i++) {
			mmpv.get(i).onTouchUp(pointerid, x, y);
		}
		
		for(int i=0; i<mmpvgl.size(); i++) {
			mmpvgl.get(i).onTouchUp(pointerid, x, y);
		}
	}
	
	public void hidemmps(boolean sts) {
		// Stored before the empty check, so later add calls still pick it up.
		hideSts=sts;
		if(have==0) return;
		for(int i=0; i<mmpi.size(); i++) {
			mmpi.get(i).hidemmp(sts);
		}
		for(int i=0; i<mmps.size(); i++) {
			mmps.get(i).hidemmp(sts);
		}
		for(int i=0; i<mmpv.size(); i++) {
			mmpv.get(i).hidemmp(sts);
		}
		for(int i=0; i<mmpvgl.size(); i++) {
			mmpvgl.get(i).hidemmp(sts);
		}
	}
	
	/**
	 * Releases every player, then clears and nulls the lists, so nothing on this object may be
	 * called after this.
	 */
	public void close() {
		for(int i=0; i<mmpi.size(); i++) {
			mmpi.get(i).close();
		}
		for(int i=0; i<mmps.size(); i++) {
			mmps.get(i).close();
		}		
		for(int i=0; i<mmpv.size(); i++) {
			mmpv.get(i).close();
		}
		for(int i=0; i<mmpvgl.size(); i++) {
			mmpvgl.get(i).close();
		}
		mmpi.clear();
		mmps.clear();
		mmpv.clear();
		mmpvgl.clear();
		mmpi=null;
		mmps=null;
		mmpv=null;
		mmpvgl=null;
	}
}
