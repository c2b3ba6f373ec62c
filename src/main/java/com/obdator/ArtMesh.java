/*
 * Holds one drawable model, possibly a sequence of frame meshes played as an animation, and draws
 * it through OpenGL ES 2.0 with a texture from render.imagelist. One of the three prepare
 * overloads sets the kind in type: 0 reads an animation header from render.objpath, 1 copies
 * animation settings from another render.objlist entry, and 2 makes a single-mesh object. The
 * idmesh slots are filled and loaded is set elsewhere, and no print call draws before that. Each
 * print call first advances currentAnim by the active playback mode in modes, then binds the
 * frame's buffers and draws. Collision queries forward to the render.objlist entry at
 * mainArtMeshID, and close releases meshes, texture and that entry according to type.
 */
package com.obdator;

import android.opengl.GLES20;

import java.util.ArrayList;

public class ArtMesh
{
	/**
	 * Index of this object's image in render.imagelist; -1 means none has been added yet.
	 */
	public int idi = -1;
	public String am_constant_id;
	/**
	 * Kind set by prepare (0, 1 or 2); it chooses which close path releases the meshes and how
	 * collision lookups fall back.
	 */
	public byte type;
	/**
	 * Index in render.objlist of the entry that answers collision queries and supplies collision
	 * meshes; for types 1 and 2, -1 means there is none.
	 */
	public int mainArtMeshID;
	public int using = 0;
	/**
	 * One Mesh per animation frame, or a single slot when not animated; currentAnim indexes it.
	 */
	public Mesh[] idmesh;
	public int currentAnim;
	/**
	 * Span in time.get() units that the frame formulas stretch the frame sequence over.
	 */
	public int timeAnim;
	public byte isAnim;
    public byte isPackedMap;
    public byte closeTexture;
	public byte loaded = 0;
	public Time time;
	/**
	 * 1 makes passmode wrap from the last mode back to the first; any other value pauses the clock
	 * on the last mode.
	 */
	private byte loopmodes;
	/**
	 * Playback mode codes run in order: 0 restarts, 1 goes forward and back, 2 stops on the last
	 * frame, 3 waits extra units.
	 */
	private byte[] modes;
	private	byte currentmodes=0;
	/**
	 * 0 while mode 1 runs forward, 1 while it runs backward.
	 */
	private byte pingPongPhase=0;
	/**
	 * Wait length for mode 3, compared against time.get().
	 */
	private int extra;
	private GLRenderer render;
	/**
	 * Indices 0 to 2 hold the light translation and 3 to 5 the light center; both are passed to
	 * updateLightHandle on each draw.
	 */
	public float confLight[] = new float[6];
	public ArrayList<Byte> lighting;
	/**
	 * Collision wireframe meshes, created lazily per frame by viewCollision.
	 */
	private Mesh[] mcoll;
	
	ArtMesh()
	{
	
	}
	
	/**
	 * Char only letters a = animation, m = mesh
	 */
	public String[] prepare( GLRenderer render, char format, String load_artmesh_id )
	{
		// Reads the header from the buffer loaded by objpath, starting at position 1: frame span,
		// loop flag, wait length, mode count and modes, then the mesh name count and names. The
		// caller loads one mesh per returned name into the empty idmesh slots, and wipe clears the
		// buffer once it has been read. For any format but 'a', modes and time stay null; print
		// reads them only when isAnim is 1.
		this.render = render;
		am_constant_id = load_artmesh_id;
		type = 0;
		if ( format == 'a' )
		{		
			render.objpath.load( (byte) 0, load_artmesh_id );
			render.objpath.bm.current = 1;
			isAnim = 1;
			timeAnim = render.objpath.bm.getint();
			loopmodes = (byte) render.objpath.bm.getint();
			extra = render.objpath.bm.getint();
			
			modes = new byte[ render.objpath.bm.getint() ];
			for ( int x=0; x < modes.length; x++ )
			{
				modes[x] = (byte) render.objpath.bm.getint();
			}
			String mget[] = new String[ render.objpath.bm.getint() ];
			for ( int x=0; x < mget.length; x++ )
			{
				mget[x] = render.objpath.bm.sgetnext();
			}
			idmesh = new Mesh[ mget.length ]; // usar tudo como lsist
			time = new Time();
			time.play();
			render.objpath.bm.wipe();
			
			return mget;
		}
		else
		{
			isAnim = 0;
			idmesh = new Mesh[1];
			return new String[]{ load_artmesh_id };
		}
	}
	
	public void prepare( GLRenderer render, char format, int forMakeMove )
	{
		this.render = render;
		// Copies the animation settings of the render.objlist entry at forMakeMove. modes refers
		// to the same array object, not a copy, while the clock is new and starts now. Only the
		// slot count of idmesh is taken, and the slots start empty.
		am_constant_id = render.objlist.get( forMakeMove ).am_constant_id;
		type = 1;
		lighting = new ArrayList<Byte>();
		if ( format == 'a' )
		{
			isAnim = 1;
			timeAnim = render.objlist.get( forMakeMove ).timeAnim;
			loopmodes = render.objlist.get( forMakeMove ).loopmodes;
			extra = render.objlist.get( forMakeMove ).extra;
			modes = render.objlist.get( forMakeMove ).modes;
			idmesh = new Mesh[ render.objlist.get( forMakeMove ).idmesh.length ]; // usar tudo como lsist
			time = new Time();
			time.play();
		}
		else
		{
			isAnim = 0;
			idmesh = new Mesh[1];
		}
	}
	
	public void prepare( GLRenderer render, int mainMesh )
	{
		this.render = render;
		// With mainMesh -1 the id stays "0"; otherwise it is taken from that render.objlist entry.
		am_constant_id = "0";
		if ( mainMesh != -1 )
			am_constant_id = render.objlist.get( mainMesh ).am_constant_id;
		type = 2;
		isAnim = 0;
		lighting = new ArrayList<Byte>();
		idmesh = new Mesh[1];
	}
	
	public void texture( String path ) 
	{
		// Removes the previous image before adding the new one, so this method never leaves two
		// entries for one object.
		if ( idi != -1 )
		{
			render.imagelist.remove( idi );
		}
		idi = render.imagelist.add( path );
	}
	
	public void print()
	{
		// Nothing is drawn until loaded is set to 1.
		if ( loaded == 0 )
			return;
		if ( isAnim == 1 )
		{
			// Advances currentAnim by the active mode on the object's own clock; an unknown code
			// leaves the frame unchanged.
			switch( modes[ currentmodes ] )
			{
				case 0: // recomeca do ponto zero
					recomeca( time );
					break;
				case 1: // vai e vem
					vaievem( time );
					break;
				case 2: // parafinal
					parafinal( time );
					break;
				case 3: // pauseanim
					pauseanim( time );
					break;
			}
		}
		render.imagelist.print( idi );
		viewNormal();
	}
	
	/**
	 * Steps frames the same way as print, but binds no texture and so draws with whatever texture
	 * is already bound.
	 */
	public void print_justModel()
	{
		if ( loaded == 0 )
			return;
		if ( isAnim == 1 )
		{
			switch( modes[ currentmodes ] )
			{
			case 0: // recomeca do ponto zero
			recomeca( time );
				break;
			case 1: // vai e vem
				vaievem( time );
				break;
			case 2: // parafinal
				parafinal( time );
				break;
			case 3: // pauseanim
				pauseanim( time );
				break;
			}
		}
		viewNormal();
	}
	
	/**
	 * Draws the current frame with the interleaved buffer layout and does not advance the
	 * animation.
	 */
	public void printToPacked( float lowest_y, float radBorder, float width_half )
	{
		if ( loaded == 0 )
			return;
		render.imagelist.print( idi );
		viewNormalCompact( lowest_y, radBorder, width_half );
	}

    public void printToPacked_withtexanim(
            float lowest_y, float radBorder, float width_half, GLRenderer render )
    {
        if ( loaded == 0 )
            return;
        // Texture setup goes through the image entry's print_texPackedAnim with the renderer
        // passed in, while the entry itself is looked up through this object's own render.
        this.render.imagelist.get(idi).print_texPackedAnim(render);
        viewNormalCompact( lowest_y, radBorder, width_half );
    }
	
	public void printToPackedStrip( float lowest_y, float radBorder, float width_half )
	{
		if ( loaded == 0 )
			return;
		render.imagelist.print( idi );
		// Like printToPacked, but the frame is drawn as a triangle strip.
		viewNormalCompactStrip( lowest_y, radBorder, width_half );
	}
	
	/**
	 * _DrawMode( 0 = Img, 1 = NormalView, 2 = Wireframe, 3 = CollView)
	 */
	public void print( byte _DrawMode )
	{
		// Draw mode 0 binds the texture and draws normally, 1 draws without binding a texture, 2
		// draws a line loop and 3 draws the collision mesh. Any other value only steps the
		// animation.
		if ( loaded == 0 )
			return;

		if ( isAnim == 1 )
		{
			switch( modes[ currentmodes ] )
			{
			case 0: // recomeca do ponto zero
			recomeca( time );
				break;
			case 1: // vai e vem
				vaievem( time );
				break;
			case 2: // parafinal
				parafinal( time );
				break;
			case 3: // pauseanim
				pauseanim( time );
				break;
			}
		}
		if ( _DrawMode == 0 )
		{
			render.imagelist.print( idi );
			viewNormal();
		}
		else if ( _DrawMode == 1 )
		{
			viewNormal();
		}
		else if ( _DrawMode == 2 )
		{
			viewWireframe();
		}
		else if ( _DrawMode == 3 )
		{
			viewCollision();
		}
	}
	
	public void print( Time time )
	{
		if ( loaded == 0 )
			return;
		// Frame stepping reads the clock passed in rather than the field time. When the last mode
		// ends without looping, passmode pauses the field time, not this clock.
		if ( isAnim == 1 )
		{
			switch( modes[ currentmodes ] )
			{
			case 0: // recomeca do ponto zero
			recomeca( time );
				break;
			case 1: // vai e vem
				vaievem( time );
				break;
			case 2: // parafinal
				parafinal( time );
				break;
			case 3: // pauseanim
				pauseanim( time );
				break;
			}
		}
		render.imagelist.print( idi );
		viewNormal();
	}
	
	/**
	 * _DrawMode( 0 = Img, 1 = NormalView, 2 = Wireframe, 3 = CollView)
	 */
	public void print( byte _DrawMode,  Time time )
	{
		// Combines the caller's clock of print(Time) with the draw mode choice of print(byte).
		if ( loaded == 0 )
			return;
		if ( isAnim == 1 )
		{
			switch( modes[ currentmodes ] )
			{
			case 0: // recomeca do ponto zero
			recomeca( time );
				break;
			case 1: // vai e vem
				vaievem( time );
				break;
			case 2: // parafinal
				parafinal( time );
				break;
			case 3: // pauseanim
				pauseanim( time );
				break;
			}
		}
		if ( _DrawMode == 0 )
		{
			render.imagelist.print( idi );
			viewNormal();
		}
		else if ( _DrawMode == 1 )
		{
			viewNormal();
		}
		else if ( _DrawMode == 2 )
		{
			viewWireframe();
		}
		else if ( _DrawMode == 3 )
		{
			viewCollision();
		}
	}
	
	private void recomeca( Time time )
	{
		// Frame = (frames-1)/timeAnim*t, truncated. With 5 frames and timeAnim 1000, t 500 gives 2
		// and t 1000 gives 4. The last frame holds until t reaches 1250, where the value becomes
		// 5, so the frame wraps to 0, the clock restarts and the next mode begins.
		currentAnim = (int) ( (float)( idmesh.length-1 ) / timeAnim * time.get() );
		if ( currentAnim >= idmesh.length )
		{
			currentAnim = 0;
			time.play();
			passmode();
		}
	}
	
	private void vaievem( Time time )
	{
		if ( pingPongPhase == 0 )
		{
			// Forward: frames/timeAnim*t. With 5 frames and timeAnim 1000, t 800 gives 4, the last
			// index; it is clamped there, the clock restarts and the direction turns.
			currentAnim = (int) ( (float) idmesh.length / timeAnim * time.get() );
			if ( currentAnim >= idmesh.length-1 )
			{
				currentAnim = idmesh.length-1;
				time.play();
				pingPongPhase = 1;
			}
		}
		else if ( pingPongPhase == 1 )
		{
			// Backward mirrors the same rate from the last index: at t 800 the value is 4-4 = 0,
			// which ends one round trip and moves on to the next mode.
			currentAnim = ( idmesh.length-1 ) - (int) ( (float) idmesh.length / timeAnim * time.get() );
			if ( currentAnim <= 0 )
			{
				currentAnim = 0;
				time.play();
				pingPongPhase = 0;
				passmode();
			}
		}
	}
	
	private void parafinal( Time time )
	{
		// Same rate as mode 0, but once the value passes the end the frame stays on the last index
		// instead of wrapping.
		currentAnim = (int) ( (float)( idmesh.length-1 ) / timeAnim * time.get() );
		if ( currentAnim >= idmesh.length )
		{
			currentAnim = idmesh.length-1;
			// A mode that follows starts with its own clock; a last one holds this frame.
			if ( loopmodes == 1 || currentmodes < modes.length-1 ) time.play();
			passmode();
		}
	}
	
	private void pauseanim( Time time )
	{
		// Keeps the current frame unchanged until extra clock units have passed.
		if ( time.get() >= extra )
		{
			time.play();
			passmode();
		}
	}
	
	private void passmode()
	{
		// Past the last mode the index steps back so modes is never read out of range. It then
		// wraps to 0 when looping; otherwise it pauses the field time.
		currentmodes++;
		if ( currentmodes == modes.length )
		{
			currentmodes--;
			if ( loopmodes == 1 )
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
		// True while the last frame is shown, which is where mode 2 holds once it finishes.
		if ( currentAnim == idmesh.length - 1 )
			return true;
		return false;
	}
	
	public byte isLoaded()
	{
		return loaded;
	}
	
	public byte isTextureLoaded()
	{
		// Reports the loaded flag of this object's render.imagelist entry; idi must already have
		// been set by texture.
		if ( render.imagelist.get( idi ).loaded == 1 )
			return 1;
		return 0;
	}
	
	public void setTranslateToLight( float x, float y, float z )
	{
		confLight[0] = x;
		confLight[1] = y;
		confLight[2] = z;
	}
	
	public void setTranslateToLight( float confLight[] )
	{
		// Only the first three values of the argument are read.
		setTranslateToLight( confLight[0], confLight[1], confLight[2] );
	}
	
	public void setCenterToLight( float x, float y, float z )
	{
		confLight[3] = x;
		confLight[4] = y;
		confLight[5] = z;
	}
	
	public void setCenterToLight( float confLight[] )
	{
		// Takes the center from indices 0 to 2 of the argument, not 3 to 5.
		setCenterToLight( confLight[0], confLight[1], confLight[2] );
	}
	
	public void setConfToLight( float x, float y, float z, float cx, float cy, float cz )
	{
		confLight[0] = x;
		confLight[1] = y;
		confLight[2] = z;
		confLight[3] = cx;
		confLight[4] = cy;
		confLight[5] = cz;
	}
	
	public void setConfToLight( float[] trans, float[] center )
	{
		setConfToLight( trans[0] + 0, trans[1] + 0, trans[2] + 0,
						center[0] + 0, center[1] + 0, center[2] + 0 );
	}
	
	public void setConfToLight( float confLight[] )
	{
		setConfToLight( confLight[0] + 0, confLight[1] + 0, confLight[2] + 0,
						confLight[3] + 0, confLight[4] + 0, confLight[5] + 0 );
	}

	/* * * * * * * * * * * * COLLISION * * * * * * * * * * */

	public byte coll( float x, float y, float z )
	{
		// Asks the render.objlist entry at mainArtMeshID, which tests against the collision model
		// of its own current frame.
		return render.objlist.get( mainArtMeshID ).coll_mover( x, y, z );
	}

	public byte collm( float x, float y, float z )
	{
		return render.objlist.get( mainArtMeshID ).collm_mover( x, y, z );
	}

	public LineCollision getalpha()
	{
		// For types 1 and 2 a missing main entry yields a new LineCollision; type 0 always looks
		// up mainArtMeshID.
		if ( type != 0 )
		{
			if ( mainArtMeshID != -1 )
				return render.objlist.get( mainArtMeshID ).getalpha_mover();
			else
				return new LineCollision();
		}
		return render.objlist.get( mainArtMeshID ).getalpha_mover();
	}

    public void getcenter_rect( float[] rect )
    {
        // For types 1 and 2 the center comes from the main entry, and rect is left untouched when
        // there is none; type 0 reads its own current frame.
        if ( type != 0 )
        {
            if ( mainArtMeshID != -1 )
                render.objlist.get( mainArtMeshID ).getsts_model().getCenter( rect );
            return;
        }
        idmesh[currentAnim].obj.mc.getCenter(rect);
    }

    public byte[] getsts()
    {
        return render.objlist.get( mainArtMeshID ).getsts_mover();
    }

	public byte coll_mover( float x, float y, float z )
	{
		// The _mover methods answer for the frame shown now, so their results change as
		// currentAnim advances.
		return idmesh[currentAnim].obj.mc.coll( x, y, z );
	}

	public byte collm_mover( float x, float y, float z )
	{
		return idmesh[currentAnim].obj.mc.collm( x, y, z );
	}

	public LineCollision getalpha_mover()
	{
		return idmesh[currentAnim].obj.mc.lc[0];
	}

	public byte[] getsts_mover()
	{
		return idmesh[currentAnim].obj.mc.ch;
	}
	
	public ModelCollision getsts_model()
	{
		return idmesh[currentAnim].obj.mc;
	}

	public LineCollision getmaincollactual_mover()
	{
		return idmesh[currentAnim].obj.mc.lc[0];
	}
	
	/* * * * * * * * DRAW * * * * * * */
	
	public void beginAnim()
	{
		// Restarts the clock of an animated object; a static object has no clock to restart.
		if ( isAnim == 1 )
			time.play();
	}
	
	public boolean checkParaFinal()
	{
		if ( isAnim == 1 )
			if ( modes[ currentmodes ] == 2 )
				return true;
		return false;
	}
	public boolean checkParaFinalAndCheckFinal()
	{
		// True while mode 2 is active and has not yet reached the last frame.
		if ( isAnim == 1 )
			if ( modes[ currentmodes ] == 2 )
				if ( currentAnim != idmesh.length-1 )
					return true;
		return false;
	}
	
	private void viewNormal()
	{
		// updateLightHandle receives the current confLight before the frame's idmeshLight buffer
		// is bound as the colour attribute.
		idmesh[ currentAnim ].updateLightHandle( render, 
				confLight[0], confLight[1], confLight[2],
				confLight[3], confLight[4], confLight[5] );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[0] );
		GLES20.glVertexAttribPointer( render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0 );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[1] );
		GLES20.glVertexAttribPointer( render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0 );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[2] );
		GLES20.glVertexAttribPointer( render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0 );
		
		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmeshLight );
		GLES20.glVertexAttribPointer( render.mColorHandle, 3, GLES20.GL_FLOAT, false, 0, 0 );

		// Each attribute pointer keeps the buffer that was bound when it was set, so unbinding
		// before the draw does not detach it. sizeVertices is the vertex count drawn.
		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
		GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, idmesh[ currentAnim ].sizeVertices );
	}

    // Interleaved buffer: position (3), normal (3), texture coordinate (2) floats per vertex
    private void viewNormalCompact( float lowest_y, float radBorder, float width_half )
    {
        idmesh[ currentAnim ].updateLightHandle( render,
                confLight[0], confLight[1], confLight[2],
                confLight[3], confLight[4], confLight[5] );

        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[0] );
        // Stride is 8 floats = 32 bytes; normals start at byte 12 and texture coordinates at byte
        // 24.
        GLES20.glVertexAttribPointer( render.mPositionHandle, 3, GLES20.GL_FLOAT, false, (3+3+2)*4, 0 );
        GLES20.glVertexAttribPointer( render.mNormalHandle, 3, GLES20.GL_FLOAT, false, (3+3+2)*4, 3*4 );
        GLES20.glVertexAttribPointer( render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, (3+3+2)*4, 3*4+3*4 );

        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmeshLight );
        GLES20.glVertexAttribPointer( render.mColorHandle, 3, GLES20.GL_FLOAT, false, 0, 0 );

        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
        GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, idmesh[ currentAnim ].sizeVertices );

    }
	
	private void viewNormalCompactStrip( float lowest_y, float radBorder, float width_half )
	{
		idmesh[ currentAnim ].updateLightHandle( render,
				confLight[0], confLight[1], confLight[2],
				confLight[3], confLight[4], confLight[5] );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[0] );
		GLES20.glVertexAttribPointer( render.mPositionHandle, 3, GLES20.GL_FLOAT, false, (3+3+2)*4, 0 );
		GLES20.glVertexAttribPointer( render.mNormalHandle, 3, GLES20.GL_FLOAT, false, (3+3+2)*4, 3*4 );
		GLES20.glVertexAttribPointer( render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, (3+3+2)*4, 3*4+3*4 );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmeshLight );
		GLES20.glVertexAttribPointer( render.mColorHandle, 3, GLES20.GL_FLOAT, false, 0, 0 );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
		// Drawn as a triangle strip, so each vertex after the second adds one triangle.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, idmesh[ currentAnim ].sizeVertices );
	}

	private void viewWireframe()
	{
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, -1 );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[0] );
		GLES20.glVertexAttribPointer( render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[1] );
		GLES20.glVertexAttribPointer( render.mNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, idmesh[ currentAnim ].idmesh[2] );
		GLES20.glVertexAttribPointer( render.mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, 0 );

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		// Draws all vertices as one closed line loop, joining them in buffer order; no colour
		// buffer is bound here.
		GLES20.glDrawArrays( GLES20.GL_LINE_LOOP, 0, idmesh[ currentAnim ].sizeVertices );
	}

	private void viewCollision()
	{
		// The slot array matches idmesh in length, so currentAnim indexes both. Each slot is built
		// from the main entry's collision model for the same frame.
		if ( mcoll == null )
			mcoll = new Mesh[ idmesh.length ];
		// collision meshes are built lazily, one per animation frame
		if ( mcoll[ currentAnim ] == null )
			mcoll[ currentAnim ] = LoadMesh.collision( render.objlist.get( mainArtMeshID ).idmesh[ currentAnim ].obj.mc );

		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, -1 );

		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mcoll[ currentAnim ].idmesh[0] );
		GLES20.glVertexAttribPointer(render.mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		// GL_LINES pairs vertices, so sizeVertices is twice the number of segments drawn.
		GLES20.glDrawArrays( GLES20.GL_LINES, 0, mcoll[ currentAnim ].sizeVertices );
	}

	
	
	/* * * * * * * * CLOSE * * * * * * */
	
	private void close_mover()
	{
		// Calls close on every slot without a null check, so every frame mesh must have been
		// loaded.
		for ( int x=0; x < idmesh.length; x++ )
		{
			idmesh[x].close();
			idmesh[x] = null;
		}
		render.imagelist.remove( idi );
	}
	
	private void close_position()
	{
		// Empty slots are skipped; the texture is removed only when closeTexture is 1.
		for ( int x=0; x < idmesh.length; x++ )
		{
			if ( idmesh[x] != null )
				idmesh[x].close_position();
			idmesh[x] = null;
		}
        if ( closeTexture == 1 )
        {
            if ( idi != -1 )
                render.imagelist.remove( idi );
        }
	}

	private void close_packed()
	{
		for ( int x=0; x < idmesh.length; x++ )
		{
			if ( idmesh[x] != null )
				idmesh[x].close();
			idmesh[x] = null;
		}
        // The image is removed only when isPackedMap is 1.
        if ( isPackedMap == 1 )
        {
            if ( idi != -1 )
                render.imagelist.remove( idi );
        }
	}
	
	public void fastClosePackedAndPosition()
	{
		// Unlike close, this does not check loaded and releases no meshes for type 0, but it still
		// removes the main entry.
		if ( type == 1 )
		{
			close_position();
		}
		else if ( type == 2 )
		{
			close_packed();
		}
		if ( mainArtMeshID != -1 )
			render.objlist.remove( mainArtMeshID );
		idmesh = null;
		time = null;
		modes = null;
	}
	
	public void close()
	{
		// Meshes and collision meshes are released only once loaded is 1. The main entry is
		// removed for types 1 and 2 either way, and the arrays are dropped in all cases.
		if ( loaded == 1 )
		{
			if ( type == 0 )
			{
				close_mover();
			}
			else if ( type == 1 )
			{
				close_position();
			}
			else if ( type == 2 )
			{
				close_packed();
			}
			// Collision slots are built lazily, so a slot never drawn is still null.
			if ( mcoll != null )
			{
				for ( int x=0; x < mcoll.length; x++ )
				{
					if ( mcoll[x] != null ) mcoll[x].close();
					mcoll[x] = null;
				}
			}
			mcoll = null;
		}
		if ( type != 0 )
		{
			if ( mainArtMeshID != -1 )
				render.objlist.remove( mainArtMeshID );
		}
		idmesh = null;
		time = null;
		modes = null;
		// confLight is cleared too, so the object cannot draw again after close.
		confLight = null;
	}
	
}
