/*
 * Holds the GL texture ids of a still image or a frame animation and binds the right one before
 * drawing. For an animation, prepare reads a descriptor through render.imagepath.bm: the frame
 * time, a loop flag, a pause length, a list of modes and the frame paths. It returns those paths
 * for their textures to go into idimage, and every print call does nothing while loaded is 0. The
 * print calls choose currentAnim from elapsed time according to the current mode: 0 restarts, 1
 * runs forward then back, 2 stops at the end and 3 pauses for extra ms. passmode moves through the
 * modes, and close deletes the textures.
 */
package com.obdator;

import android.opengl.GLES20;

public class ArtImage
{
	public int[] idimage;
	int[] atlasArray;
	public Time time;
	int[] extraTexList;
	public String ai_constant_id;
	
	public int currentAnim, timeAnim;
	public byte isAnim;
	private byte[] modes;
	private byte loopmodes;
	private int extra;
	
	public byte type;
	
	public int using = 0;
	public byte loaded = 0;
	
	private byte currentmodes = 0;
	private byte vev = 0;
	
	ArtImage()
	{
		;
	}

	public String[] prepare(GLRenderer render, char type, String path)
	{
		ai_constant_id = path;
		
		if(type == 'a')
		{
			render.imagepath.load((byte) 0, path);
			render.imagepath.bm.current = 1;
			
			isAnim = 1;
			// The order of these reads must match prepare_static, which skips the same three
			// values and the mode list to reach the paths.
			timeAnim = render.imagepath.bm.getint();
			loopmodes = (byte) render.imagepath.bm.getint();
			extra = render.imagepath.bm.getint();
			
			modes = new byte[render.imagepath.bm.getint()];
			for(int i = 0; i < modes.length; i++)
			{
				modes[i] = (byte) render.imagepath.bm.getint();
			}
			
			int nPN = render.imagepath.bm.getint();
			String[] paths = new String[nPN];
			for(int i = 0; i < paths.length; i++)
			{
				paths[i] = render.imagepath.bm.sgetnext();
			}
			// One texture id per frame path.
			idimage = new int[nPN];
			
			time = new Time();
			time.play();
			render.imagepath.bm.wipe();
			
			return paths;
		}
		else
		{
			isAnim = 0;
			idimage = new int[1];
			
			return new String[] {path};
		}
	}
	
	public static String[] prepare_static(GLRenderer render, char type, String path)
	{
		if(type == 'a')
		{
			render.imagepath.load((byte) 0, path);
			render.imagepath.bm.current = 1;
			render.imagepath.bm.pullnext();
			render.imagepath.bm.pullnext();
			render.imagepath.bm.pullnext();
			
			int nPar = render.imagepath.bm.getint();
			for(int i = 0; i < nPar; i++)
			{
				render.imagepath.bm.pullnext();
			}
			
			String[] paths = new String[render.imagepath.bm.getint()];
			for(int i = 0; i < paths.length; i++)
			{
				paths[i] = render.imagepath.bm.sgetnext();
			}
			
			render.imagepath.bm.wipe();
			
			return paths;
		}
		else
		{
			return new String[] {path};
		}
	}
	
	public String[] prepareDinamic(GLRenderer render, String path, int id)
	{
		ai_constant_id = path;
		
		isAnim = 0;
		idimage = new int[1];
		idimage[0] = id;
		
		return new String[] {path};
	}
	
	public void print_set(int i)
	{
		if(loaded == 0)
		{
			return;
		}
		
		// Binds frame i directly, leaving currentAnim and the timers untouched.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[i]);
	}
	
	public void print()
	{
		if(loaded == 0)
		{
			return;
		}
		
		if(isAnim == 0)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[0]);
		}
		else
		{
			if(modes[currentmodes] == 0)
			{
				recomeca(time);
			}
			else if(modes[currentmodes] == 1)
			{
				vaievem(time);
			}
			else if(modes[currentmodes] == 2)
			{
				parafinal(time);
			}
			else if(modes[currentmodes] == 3)
			{
				pauseanim(time);
			}
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[currentAnim]);
		}
	}
	
	public void print(Time this_time)
	{
		if(loaded == 0)
		{
			return;
		}
		
		if(isAnim == 0)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[0]);
		}
		else
		{
			if(modes[currentmodes] == 0)
			{
				recomeca(this_time);
			}
			else if(modes[currentmodes] == 1)
			{
				vaievem(this_time);
			}
			else if(modes[currentmodes] == 2)
			{
				parafinal(this_time);
			}
			else if(modes[currentmodes] == 3)
			{
				pauseanim(this_time);
			}
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[currentAnim]);
		}
	}
	
	public void print(float m)
	{
		if(loaded == 0)
		{
			return;
		}
		
		if(isAnim == 0)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[0]);
		}
		else
		{
			// m is a percentage: with 5 frames, m = 50 gives frame 2 and m = 100 the last frame.
			currentAnim = (int) ((float)(idimage.length-1)/100f*m);
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[currentAnim]);
		}
	}
	
	public void print_texPackedAnim(GLRenderer env)
	{
		if(loaded == 0)
		{
			return;
		}
		
		if(extraTexList == null)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idimage[0]);
		}
		else
		{
			if(time == null)
			{
				time = new Time();
			}
			
			if(time.isStop())
			{
				time.play();
			}
			
			isAnim = 1;
			// Packed animations ignore any descriptor and take 100 ms to reach the last entry of
			// extraTexList.
			timeAnim = 100;
			recomeca_calcpackedhelp(time, extraTexList);
			
			env.imagelist.print(extraTexList[currentAnim]);
		}
	}
	
	private void recomeca_calcpackedhelp(Time TIME, int[] texList)
	{
		currentAnim = (int) ((float)(texList.length-1)/timeAnim*TIME.get());
		
		if(currentAnim >= texList.length)
		{
			currentAnim = 0;
			TIME.play();
		}
	}
	
	private void recomeca(Time this_time)
	{
		// timeAnim is the time to reach the last frame. With 5 frames and timeAnim 400, t = 300
		// gives frame 3 and t = 400 gives frame 4. The wrap happens only at t = 500, so the last
		// frame stays for one extra step.
		currentAnim = (int) ((float)(idimage.length-1)/timeAnim*this_time.get());
		
		if(currentAnim >= idimage.length)
		{
			currentAnim = 0;
			this_time.play();
			passmode();
		}
	}
	
	private void vaievem(Time this_time)
	{
		if(vev == 0)
		{
			// The forward pass uses length instead of length-1. With 5 frames and timeAnim 500,
			// frame 4 is reached at 400 ms; the timer then restarts and the frames count back
			// down.
			currentAnim = (int) ((float)idimage.length/timeAnim*this_time.get());
			
			if(currentAnim >= idimage.length-1)
			{
				currentAnim = idimage.length-1;
				this_time.play();
				vev = 1;
			}
		}
		else if(vev == 1)
		{
			currentAnim = idimage.length-1 - (int) ((float)idimage.length/timeAnim*this_time.get());
			
			if(currentAnim <= 0)
			{
				currentAnim = 0;
				this_time.play();
				vev = 0;
				passmode();
			}
		}
	}
	
	private void parafinal(Time this_time)
	{
		currentAnim = (int) ((float)(idimage.length-1)/timeAnim*this_time.get());
		
		// Unlike recomeca, the timer is not restarted here, so the last frame stays bound.
		if(currentAnim >= idimage.length)
		{
			currentAnim = idimage.length-1;
			passmode();
		}
	}
	
	private void pauseanim(Time this_time)
	{
		if(this_time.get() >= extra)
		{
			this_time.play();
			passmode();
		}
	}
	
	private void passmode()
	{
		currentmodes++;
		// Past the last mode, the index stays on the last mode. It either loops back to mode 0 or
		// pauses the object's own time, freezing that animation.
		if(currentmodes == modes.length)
		{
			currentmodes--;
			
			if(loopmodes == 1)
			{
				currentmodes = 0;
			}
			else
			{
				time.pause();
			}
		}
	}
	
	public boolean chkEndAnim()
	{
		if(currentAnim == idimage.length-1)
		{
			return true;
		}
		
		return false;
	}
	
	public byte close()
	{
		if(loaded == 1)
		{
			GLES20.glDeleteTextures(idimage.length, idimage, 0);
			idimage = null;
			
			if(isAnim == 1)
			{
				time = null;
				modes = null;
			}
			
			if(atlasArray != null)
			{
				atlasArray = null;
				
				// Returns 1 only for a loaded image that had an atlasArray, and 0 otherwise.
				return 1;
			}
		}
		
		return 0;
	}
	
	public void closeExtraList(GLRenderer env)
	{
		if(extraTexList != null)
		{
			for(int e = 0; e < extraTexList.length; e++)
			{
				// Extra textures are owned by env.imagelist, so they are removed there instead of
				// deleted here.
				env.imagelist.remove(extraTexList[e]);
			}
		}
		
		extraTexList = null;
	}
}
