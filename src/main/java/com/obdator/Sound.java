/*
 * Plays one audio file through a MediaPlayer and rebuilds the player across the app's pause and
 * resume. load() opens and prepares the file; most methods check the loaded flag and return early,
 * 0 or false while it is 0. paused tracks pause() so isPaused() answers without the player.
 * onPause() records the play state and position, then releases the player; onResume() recreates it
 * and restores that state.
 */
package com.obdator;

import android.media.MediaPlayer;

import java.io.FileInputStream;

public class Sound {
	private MediaPlayer mediaPlayer;
    private String file;
    boolean beginPlaying;
    private byte loaded;
    public int currentPaused;
    public byte paused;
    public byte stsInOnPause; // 0 = null, 1 stopped, 2 playing or 3 paused
	private GLRenderer render;
    
	
	Sound(GLRenderer render)
	{
	  this.render = render;
	  loaded = (byte)0;
	  paused = 0;
	  beginPlaying = false;
	}
	
   public void load(String file,boolean beginPlaying)
   {
  	this.file = file;
  	this.beginPlaying = beginPlaying;
		
		mediaPlayer = new MediaPlayer();
        
        FileInputStream fis = null;
		
        try 
        {
          fis = new FileInputStream(this.file);
  		  // The player reads from the stream's file descriptor, so the stream stays open until
  		  // prepare() has finished.
  		  mediaPlayer.setDataSource(fis.getFD());
          mediaPlayer.prepare();
          
          if(this.beginPlaying == true)
          mediaPlayer.start();
          
          // If prepare throws, the catch closes the stream and releases the player; loaded stays 0.
          fis.close();
          
          loaded = (byte)1;
        } 
        catch (Exception e) 
        {
          Mult.print(render.context,"Error loading this sound: " + this.file + " / " + e.toString());
          try{ if(fis != null) fis.close(); }catch(Exception e2){}
          mediaPlayer.release();
        }
   }
   
   public void play()
   {
	   if(loaded == (byte)0)return;
	   
	   // A sound already playing restarts from the beginning; otherwise start() resumes from the
	   // current position and paused is cleared.
	   if(mediaPlayer.isPlaying() == true)
	   {
		  mediaPlayer.seekTo(0); 
	   }
	   else
	   {
		 if(paused == 1)paused = 0;
		 try{ mediaPlayer.start(); }catch(Exception e){}   
	   }
   }
   
   public void pause()
   {
	   if(loaded == (byte)0)return;
	   
	    if(paused == 1) return;
	   
	    if(mediaPlayer.isPlaying() == true)
	    {
	      paused = 1;
		  mediaPlayer.pause();
		  currentPaused = mediaPlayer.getCurrentPosition();
	    }   	
   }
   
   public void stop()
   {
	   if(loaded == (byte)0)return;
	   
	   // Pausing and seeking to 0, instead of MediaPlayer.stop(), keeps the player prepared, so a
	   // later play() can call start() without preparing again.
	   mediaPlayer.pause();
       mediaPlayer.seekTo(0);
 	   paused = 0;
   }
   
   public boolean isPlaying()
   {
	  if(loaded == (byte)0) return false;
	   
      try{ return mediaPlayer.isPlaying(); }catch(Exception e){return false;} 
   }
   
   public boolean isPaused()
   {
	  if(loaded == (byte)0) return false;
	   
      if(paused == 1)return true;
      else return false;
   }
   
   public void seekTo(int msec)
   {
	  if(loaded == (byte)0)return;
	   
      try{ mediaPlayer.seekTo(msec); }catch(Exception e){} 
   }
   
   public int getCurrentPosition()
   {
	 if(loaded == (byte)0) return 0;
	   
     try{ return mediaPlayer.getCurrentPosition(); }catch(Exception e){ return 0; } 
   }
   
   public int getDuration()
   {
	 if(loaded == (byte)0) return 0;
	   
     return mediaPlayer.getDuration();
   }
   
   public void setLooping(boolean looping)
   {
	  if(loaded == (byte)0) return;
	   
     try{ mediaPlayer.setLooping(looping); }catch(Exception e){}
   }
   
   public boolean end()
   {
	  if(loaded == (byte)0) return false;
	   
	  int dur = mediaPlayer.getDuration();
	  
	  // A duration of 0 or less, such as -1 when it is unknown, never counts as the end.
	  if(dur > 0)
	  if(mediaPlayer.getCurrentPosition() >= dur)
	  {
		  return true;
	  }
	  
	  return false;
   }
   
   public void onPause()
   {
	 if(loaded == (byte)0) return;
	   
	 if(mediaPlayer.isPlaying() == true)
	 {
		 // pausando
		 stsInOnPause = 2;
		 mediaPlayer.pause();
	 }
	 
     else
     {
    	 if(paused == 1)
    	   stsInOnPause = 3;
    	 else
    	   stsInOnPause = 1;	 
     }		 
     
     // With loaded set to 0 after the release, the checked methods do nothing until onResume()
     // succeeds.
     currentPaused = mediaPlayer.getCurrentPosition();
     wipe();
	 loaded = (byte)0;
   }
   
   public void onResume()
   {
       // State 0 means there is no onPause() record, so nothing is rebuilt; it is reset to 0 once
       // the player is back.
       if(stsInOnPause == 0) return;
       
	   mediaPlayer = new MediaPlayer(); 
	 
       FileInputStream fis = null;
		
       try 
       {
         fis = new FileInputStream(this.file);
 		 mediaPlayer.setDataSource(fis.getFD());
         mediaPlayer.prepare();
         
         if(stsInOnPause == 2)
         {
      	  mediaPlayer.seekTo(currentPaused);
      	  mediaPlayer.start(); 
         }
         else
         if(stsInOnPause == 3)
         {
      	   mediaPlayer.seekTo(currentPaused);
      	   mediaPlayer.start();
      	   mediaPlayer.pause();
         }	 
       	 		 
         fis.close();
         stsInOnPause = 0;
         
 	     loaded = (byte)1;
       } 
       catch (Exception e) 
       {
         Mult.print(render.context,"Error loading sound in onResume(): " + this.file + " / " + e.toString());
         try{ if(fis != null) fis.close(); }catch(Exception e2){}
         mediaPlayer.release();
       }
   }
   
   /**
    * Volume is in thousandths: 1000 gives full volume 1.0.
    */
   public void setVolume(int volume)
   {
	  if(loaded == (byte)0) return;
	  // Example: 500 gives 0.5 on both channels.
	  float hv = (float)volume*0.001f;		
	  
      mediaPlayer.setVolume(hv,hv);	
   }
   
   static float helpvalue = 0.05f;
   
   /**
    * Each entry is the base-100 logarithm of its number, so 10 gives 0.5 and 90 about 0.977; the
    * first, for 0, is negative infinity.
    */
   static float[] logs = {(float)(Math.log(0f) / Math.log(100f)),(float)(Math.log(10f) / Math.log(100f)),(float)(Math.log(30f) / Math.log(100f)),
                          (float)(Math.log(50f) / Math.log(100f)),(float)(Math.log(70f) / Math.log(100f)),(float)(Math.log(90f) / Math.log(100f))
                         };  
   
   private void wipe()
   {
       mediaPlayer.stop();
	   mediaPlayer.release();
	   mediaPlayer = null;
   }
   
   public void close()
   {
	   // After onPause() loaded is 0, so close() leaves the already released player alone.
	   if(loaded == (byte)1)
	   {
         wipe();
    	 paused = 0;
    	 loaded = (byte)0;
	   }
   }
}
