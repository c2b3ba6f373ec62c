/*
 * Wraps a StretchVideoView placed in the main activity's frame layout and sized from a VideoConf.
 * Creating, placing and restoring the view run on the UI thread through runOnUiThread. The loaded
 * flag gates most calls, so they do nothing until the view exists. onPause records the playback
 * state in stsInOnPause and the position in currentPaused, removes the view and clears loaded.
 * onResume or onPosition then re-adds it, seeks back and restores that state.
 */
package com.obdator;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class Video {
	public StretchVideoView videoView;
	/**
	 * State saved for restore: 0 means none pending, 1 stopped, 2 playing and 3 paused.
	 */
	public byte stsInOnPause;
	/**
	 * Position in millis, captured by onPause and sought to on restore.
	 */
	public int currentPaused;
	private String file;
	public VideoConf vc;
	private GLRenderer render;
	public byte loaded,paused;
	//Internal
	boolean beginPlaying;
	boolean zotop;
	
	Video(GLRenderer render){
		this.render = render;
		loaded = 0;
		paused = 0;
}
	public void load(String file,VideoConf videoConf,boolean beginPlaying){
		this.file = file;
		vc = videoConf;
		this.beginPlaying = beginPlaying;
		load();
	}
	public void load(String file,float left,float top,float width,float height){
		this.file = file;
		vc = new VideoConf(render,left,top,width,height);
		load();
	}
	public void load(String file,boolean fullscreen,boolean beginPlaying,boolean reproduce){
		this.file = file;
		vc = new VideoConf(fullscreen);
		this.beginPlaying = beginPlaying;
		load();
	}
	private void load(){
		// Runs on the UI thread because it creates and attaches a view. loaded becomes 1 only
		// after the view is added, so earlier calls to play and the others return early.
		render.main.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		try{
		FrameLayout.LayoutParams tParams;
		if(vc.fullscreen)tParams = new FrameLayout.LayoutParams(render.width,render.height,Gravity.CENTER);
		else{
			tParams = new FrameLayout.LayoutParams(vc.w,vc.h);
			tParams.setMargins(vc.x,vc.y,vc.w,vc.h);
		}
		Uri Path;
		Path=Uri.parse(file);
		videoView = new StretchVideoView(render.context);
		videoView.setVideoURI(Path);
		
		videoView.setZOrderOnTop(true);
		zotop=true;
		
		videoView.setLayoutParams(tParams);
		videoView.requestFocus();
		render.main.frameLayout.addView(videoView);
		if(beginPlaying)videoView.start();
		
		loaded=1;}catch(Exception e){Mult.print(render.context,"Error loading this video in thread: "+file+" / "+e.toString()+"\nor error here>>");}
	}});
}
	public void play(){
		if(loaded==0)return;
		 render.main.runOnUiThread(new Runnable(){
			 @Override
			  public void run(){
				 // Calling play on a video that is already playing restarts it from the beginning.
				 if(videoView.isPlaying()) 
					 videoView.seekTo(0);
				 else if(paused==1)paused=0;
				 videoView.start();
			 }
		 });
	}
	public void pause(){
		if(loaded==0)return;
		if(paused==1)return;
		// Only a playing video is marked paused, so pausing a stopped one leaves paused at 0.
		if(videoView.isPlaying()){
			paused=1;
			videoView.pause();
		}
	}
	public void stop(){
		if(loaded==0)return;
		videoView.pause();
		videoView.seekTo(0);
		paused=0;
	}
	public boolean isPlaying(){
		if(loaded==0)return false;
		return videoView.isPlaying();
	}
	public boolean isPaused(){
		if(loaded==0)return false;
		return paused==1;
	}
	public void seekTo(int position){
		if(loaded==0)return;
		videoView.seekTo(position);
	}
	public int getCurrentPosition(){
		if(loaded==0)return 0;
		return videoView.getCurrentPosition();
	}
	public int getDuration(){
		if(loaded==0)return 0;
		return videoView.getDuration();
	}
	public void setLooping(boolean looping){
		if(loaded==0)return;
		// The view has no looping flag, so a looping video starts again when it completes.
		videoView.setOnCompletionListener(looping ? new android.media.MediaPlayer.OnCompletionListener(){
			@Override public void onCompletion(android.media.MediaPlayer mp){ videoView.start(); }
		} : null);
	}
	public boolean end(){
		if(loaded==0)return false;
		int a=videoView.getDuration();
		if(a>0){
			// getDuration gives no positive value until the player knows the length, so end
			// reports false until then.
			if(videoView.getCurrentPosition()>=a)return true;
		}
		return false;
	}
	public void setVisibility(boolean view){
		if(view==false){
		videoView.setVisibility(View.INVISIBLE);
		}else videoView.setVisibility(View.VISIBLE);
	}
	public void setZOrderOnTop(boolean top){
		if(loaded==0)return;
		if(top==zotop)return;
		class RunOnUi implements Runnable{
			boolean onTop;
			RunOnUi(boolean onTop){
				this.onTop = onTop;
			}
			@Override
			public void run() {
				try{
				// The view is taken out and re-added around the z-order change by reusing the
				// onPause/onResume path. If a state is already saved, it is kept.
				if(stsInOnPause==0)onPause();
			videoView.setZOrderOnTop(onTop);
			zotop=onTop;
			onResume();
			
			
				}catch(Exception e){Mult.print(render.context,"Error loading setZOnTop() in thread: "+file+" / "+e.toString());}
			}
		  }
		render.main.runOnUiThread(new RunOnUi(top));
	}
	public void onPause(){
		if(loaded==0)return;
		if(videoView.isPlaying()){
			stsInOnPause=2;
			videoView.pause();
		}else if(paused==1)stsInOnPause=3;
		else stsInOnPause=1;
		currentPaused=videoView.getCurrentPosition();
		wipe();
		// Until onResume or resumeWithLayout runs, most calls return early.
		loaded=0;
	}
	
	public void onResume(){//Paused Play Stop
		// 0 means onPause did not run, so there is nothing to restore.
		if(stsInOnPause==0)return;
		try{
			videoView.requestFocus();
			render.main.frameLayout.addView(videoView);
			videoView.seekTo(currentPaused);
			if(stsInOnPause==2){
				videoView.start();
				
			}
			else if(stsInOnPause==3){
				// Start followed by pause shows the frame at the saved position for a paused
				// video. A stopped one (state 1) is only sought.
				videoView.start();
				videoView.pause();
			}
			stsInOnPause=0;
			loaded=1;}catch(Exception e){Mult.print(render.context,"Error loading video in onResume() thread: "+file+" / "+e.toString());}
	}
	public void onPosition(){
		render.main.runOnUiThread(new Runnable() {
			public void run(){
				try{
				// Repositions after vc has changed: it detaches the view if that has not happened
				// yet, then resumeWithLayout re-adds it with the layout taken from vc.
				if(stsInOnPause==0)onPause();
				resumeWithLayout();}catch(Exception e){Mult.print(render.context,"Error loading video in onPosition() thread: "+file+" / "+e.toString());}
			}
		});
	}
	/**
	 * Like onResume, but it first applies vc's size and position, always with the windowed layout
	 * rather than fullscreen.
	 */
	private void resumeWithLayout(){//Paused Play Stop
		FrameLayout.LayoutParams tParams;
		tParams = new FrameLayout.LayoutParams(vc.w,vc.h);
		tParams.setMargins(vc.x,vc.y,vc.w,vc.h);
		videoView.setLayoutParams(tParams);
		videoView.requestFocus();
		render.main.frameLayout.addView(videoView);
		videoView.seekTo(currentPaused);
		if(stsInOnPause==2){
			videoView.start();
			
		}
		else if(stsInOnPause==3){
			videoView.start();
			videoView.pause();
		}
		stsInOnPause=0;
		loaded=1;
	}
	
	private void wipe(){
		render.main.frameLayout.removeView(videoView);
		videoView.stopPlayback();
	}
	
	public void close(){
		if(loaded==1){
			// Removal and stopPlayback are posted to the UI thread, while vc, paused and loaded
			// are cleared at once on the calling thread.
			render.main.runOnUiThread(new Runnable() {public void run(){
				render.main.frameLayout.removeView(videoView);
				videoView.stopPlayback();
				videoView=null;
			}});
			vc = null;
			paused = 0;
			loaded = 0;
		}
	}
}
