/*
 * Moves render.mModelMatrix from position cfrom to cto over inTime clock units, either in a
 * straight line or along a Bezier curve. Calls go in the order from, to, intime, then run or copy
 * each frame. from stops the clock and to starts it; run translates the model matrix by the
 * in-between point, while copy returns that point without touching the matrix. Once the clock
 * reaches inTime, both give cto.
 */
package com.obdator;

import android.opengl.Matrix;

public class AutoGoto
{
	
	public float[] cfrom;
	public float[] cto;
	public Time time;
	private GLRenderer render;
	public int inTime;

    AutoGoto( GLRenderer render )
    {
        time = new Time();
        this.render = render;
    }

	/**
	 * Starts the clock at construction; the flag's value is never read.
	 */
	AutoGoto( GLRenderer render, boolean t )
	{
		time = new Time();
		this.render = render;
		time.play();
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to it move the start point.
	 */
	public void from( float[] from )
	{
		cfrom = from;
		time.stop();
	}
	
	public void to( float[] to )
	{
		cto = to;
		time.play();
	}
	
	public void intime( int in )
	{
		this.inTime = in;
	}
	
	public void run()
	{
		float bx=0.0f, by=0.0f, bz=0.0f;
		
		// Before inTime each axis moves linearly; from then on it stays at the full distance.
		if ( time.get() < inTime )
		{
			bx = calcGoto( cto[0]-cfrom[0] );
			by = calcGoto( cto[1]-cfrom[1] );
			bz = calcGoto( cto[2]-cfrom[2] );
		}
		else
		{
			bx = cto[0]-cfrom[0];
			by = cto[1]-cfrom[1];
			bz = cto[2]-cfrom[2];
		}
		
		Matrix.translateM( render.mModelMatrix, 0, bx+cfrom[0], by+cfrom[1], bz+cfrom[2] );

	}

    public void run( float b_pre[], float b_cur[] )
    {
        if ( time.get() < inTime )
        {
            float delta[] = new float[]{
                    cto[0]-cfrom[0], cto[1]-cfrom[1], cto[2]-cfrom[2]
            };
            // t runs from 0 toward 1. The curve starts at the zero offset and the control points
            // are offsets relative to cfrom, so cfrom is added back afterwards.
            float c[] = Mult.calculateBezierPoint( time.get()/(inTime/1.0f), new float[3], b_pre, b_cur, delta );

            Matrix.translateM( render.mModelMatrix, 0, c[0]+cfrom[0], c[1]+cfrom[1], c[2]+cfrom[2] );
        }
        else
        {
            float bx, by, bz;

            bx = cto[0]-cfrom[0];
            by = cto[1]-cfrom[1];
            bz = cto[2]-cfrom[2];

            Matrix.translateM( render.mModelMatrix, 0, bx+cfrom[0], by+cfrom[1], bz+cfrom[2] );
        }
    }
    /**
     * True once the clock reaches inTime.
     */
    public boolean end()
    {
        if ( time.get() < inTime )
            return false;
        return true;
    }
	
	public float[] copy()
	{
		float bx=0.0f,by=0.0f,bz=0.0f;
		
		if ( time.get() < inTime )
		{
			bx = calcGoto( cto[0]-cfrom[0] );
			by = calcGoto( cto[1]-cfrom[1] );
			bz = calcGoto( cto[2]-cfrom[2] );
		}
		else
		{
			bx = cto[0]-cfrom[0];
			by = cto[1]-cfrom[1];
			bz = cto[2]-cfrom[2];
		}
		
		return new float[]{ bx+cfrom[0], by+cfrom[1], bz+cfrom[2] };
	}

    public float[] copy( float b_pre[], float b_cur[] )
    {
        if ( time.get() < inTime )
        {
            float delta[] = new float[]{
                    cto[0]-cfrom[0], cto[1]-cfrom[1], cto[2]-cfrom[2]
            };
            float c[] = Mult.calculateBezierPoint( time.get()/(inTime/1.0f), new float[3], b_pre, b_cur, delta );

            return new float[]{ c[0]+cfrom[0], c[1]+cfrom[1], c[2]+cfrom[2] };
        }
        else
        {
            return new float[]{ cfrom[0]+(cto[0]-cfrom[0]), cfrom[1]+(cto[1]-cfrom[1]), cfrom[2]+(cto[2]-cfrom[2]) };
        }



    }
	
	private float calcGoto( float n )
	{
		// Equals n*t/inTime: with n 10, inTime 1000 and t 250 it gives 2.5. A zero distance makes
		// the divisor infinite and the result 0 for a positive inTime.
		return time.get() / (inTime / n);
	}
	
	public void close( boolean closeTime )
	{
		// The flag is not read; this overload drops both end points too, while close() drops only
		// the clock.
		cfrom = null;
		cto = null;
		time = null;
	}
	public void close()
	{
		time = null;
	}
	
}
