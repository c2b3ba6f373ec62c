/*
 * Holds the GL buffer ids that draw one model, plus a per-vertex colour buffer for the light it
 * receives. The bind variants upload three buffers, or one position buffer that reuses two given
 * ids, or one position buffer for a packed group of objects. updateLightHandle adds up, on the
 * CPU, the colour of each light in range and swaps the result into idmeshLight. It runs at most
 * once per light-list update and no sooner than timeUpdateLightModels.
 */
package com.obdator;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

// Mesh tem todas informacoes de vertices, texturas e normalizações para serem renderizados
// pelo opengl, e ligado também ao objeto obj para maior facilidade de finalizar os objects no 
//fim da execução

public class Mesh {

	// idmesh esta dividido em position, normals e texCoord
	public int[] idmesh;
	public ObjData obj;
    public DataPacked datapacked;

    /**
     * -1 means no light buffer yet; the first light update always uploads one.
     */
    public int idmeshLight = -1;
	private Time timeUpdateLight;
	public int updateLight = 0;
    /**
     * Vertex count; the light array holds three floats per vertex, and for a packed mesh it must
     * cover all packed objects' vertices.
     */
    public int sizeVertices;

    /**
     * 1 while the uploaded light buffer is all zeros, so updates can skip uploading darkness
     * again.
     */
    byte isBlack = 1;

	public Mesh() {
		timeUpdateLight = new Time(true);
	}

	// carrega o buffer em opengl e atribui ao Mesh
	public void bind(MeshBuffer buffer, ObjData obj)
	{
		this.obj = obj;
		idmesh = new int[3];
		GLES20.glGenBuffers(idmesh.length, idmesh, 0);
    	// passe position
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[0]);
        // capacity() * 4 gives the byte size of float data; MeshBuffer rewinds each buffer to 0,
        // so the whole array is read.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.positions.capacity() * 4, buffer.positions, GLES20.GL_STATIC_DRAW);
		// passe normals
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.normals.capacity() * 4, buffer.normals, GLES20.GL_STATIC_DRAW);
        // passe textCoords
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.texCoordinates.capacity() * 4, buffer.texCoordinates, GLES20.GL_STATIC_DRAW);
		// nao esqueca de sempre "limpar" o bindbuffer
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	// carrega o buffer em opengl e atribui ao Mesh
		public void bind(MeshBuffer buffer)
		{
			idmesh = new int[3];
    		// passe position
    		GLES20.glGenBuffers(idmesh.length, idmesh, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[0]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.positions.capacity() * 4, buffer.positions, GLES20.GL_STATIC_DRAW);
			// passe normals
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[1]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.normals.capacity() * 4, buffer.normals, GLES20.GL_STATIC_DRAW);
			// passe texCoord
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[2]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.texCoordinates.capacity() * 4, buffer.texCoordinates, GLES20.GL_STATIC_DRAW);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}

    /**
     * Generates only a position buffer and borrows the normal and texture ids; close_position
     * deletes only idmesh[0] and keeps the borrowed ids, while close would delete all three.
     */
    public void bind(FloatBuffer positions, int idNormals, int idTexCoord)
	{
		idmesh = new int[3];
    	// passe position
    	GLES20.glGenBuffers(1, idmesh, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[0]);
    	GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positions.capacity() * 4, positions, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    	idmesh[1] = idNormals;
    	idmesh[2] = idTexCoord;
	}

	public void bind(MeshBuffer buffer, DataPacked datapacked, boolean p)
	{
    	// passe position
		idmesh = new int[1];
    	GLES20.glGenBuffers(idmesh.length, idmesh, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, idmesh[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.positions.capacity() * 4, buffer.positions, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        this.datapacked = datapacked;
	}

	public void updateLightHandle(GLRenderer mGLRenderer, float tx, float ty, float tz, float rx, float ry, float rz) {
		if (idmesh == null) return;
		if (idmesh == null) return;
		// currentUpdate acts as a version number: lighting is recomputed once per change of it.
		if (updateLight == mGLRenderer.lightlist.currentUpdate) return;
		updateLight = mGLRenderer.lightlist.currentUpdate;

		if (datapacked == null) {

			float[] help = null;
			if (idmeshLight == -1) {
				// With no buffer yet, the array is created at once, so an unlit mesh still gets a
				// black buffer.
				help = new float[sizeVertices*3];
			} else {
				// Too soon: the update stays pending, so a later frame applies it.
				if (timeUpdateLight.get() < mGLRenderer.timeUpdateLightModels) { updateLight = mGLRenderer.lightlist.currentUpdate - 1; return; }
			}
			Light l;
			float distance, intensity, r, g, b;

			for(int i = 0; i < mGLRenderer.lightlist.ids.size(); i++) {
				l = mGLRenderer.lightlist.light[mGLRenderer.lightlist.ids.get(i)];
				distance = (float) Mult.calclen(l.x - tx, l.y - ty, l.z - tz, rx, ry, rz) * l.intensity;
				// A light counts only when the distance, scaled by its intensity, is below
				// quadLength times that intensity.
				if (distance < MapQuadCreator.quadLength * l.intensity) {
					// Example: with scaled distance 5, l.intensity 2 and helpLightFastDivise 0.1,
					// intensity is (2 - 0.5) * 2 = 3, and each channel is the light colour times
					// 3.
					intensity = (l.intensity * 1.0f - mGLRenderer.lightlist.helpLightFastDivise * distance) * l.intensity;
					r = l.r * intensity;
					g = l.g * intensity;
					b = l.b * intensity;
					if (r + g + b > 0f) {
						if (help == null) help = new float[sizeVertices*3];
						calcPointLight(mGLRenderer, help, 0, sizeVertices*3, r, g, b);
						isBlack = 0;
					}
				}
			}
			// No light reached the mesh: zeros are uploaded only if it was lit before or has no
			// buffer; otherwise the black buffer stays.
			if ((help == null) && ((isBlack == 0) || (idmeshLight == -1))) {
				help = new float[sizeVertices*3];
				isBlack = 1;
			}
			if (help != null)
			endCalcLight(this, help);
			timeUpdateLight.play();

		} else { // iluminacao por ponto de cada objeto empacotado em datapacked

			float[] help = null;
			if (idmeshLight == -1) {
				help = new float[sizeVertices*3];
			} else {
				// Too soon: the update stays pending, so a later frame applies it.
				if (timeUpdateLight.get() < mGLRenderer.timeUpdateLightModels) { updateLight = mGLRenderer.lightlist.currentUpdate - 1; return; }
			}
			Light l;
			int notLightened = 0;

			for(int i = 0; i < mGLRenderer.lightlist.ids.size(); i++) {
				l = mGLRenderer.lightlist.light[mGLRenderer.lightlist.ids.get(i)];
				if (((float) Mult.calclen(l.x - tx, l.y - ty, l.z - tz, rx, ry, rz)*l.intensity) < mGLRenderer.lightlist.maxdistancelight) {
					if (help == null) help = new float[sizeVertices*3];
					// Colours are written per packed object, so objects near the light brighten
					// while the rest keep their values.
					if (calcPointLight(mGLRenderer, l, help, datapacked) == 1)
					isBlack = 0;
					else notLightened++;
				}
			}
			// With no light in range, an existing black buffer is kept; otherwise zeros are
			// uploaded.
			if (help == null) {
				if ((isBlack != 0) && (idmeshLight != -1)) {
					if ((notLightened == mGLRenderer.lightlist.ids.size()) && (idmeshLight != -1) && (isBlack == 0)) {
						help = null;
					}
				} else {
					help = new float[sizeVertices*3];
					isBlack = 1;
				}
			}
			if (help != null)
			endCalcLight(this, help);
			timeUpdateLight.play();
		}
	}

	private void calcPointLight(GLRenderer mGLRenderer, float[] colors, int sta, int end, float r, float g, float b) {
		for(int i = sta; i < end; i+=3) {
			colors[i]    += r;
			colors[i+1]  += g;
			colors[i+2]  += b;
		}
	}

	/**
	 * Walks the packed objects in order with a running offset into colors, reading each object's
	 * vertex count from the ObjData found by the two-byte id in data.data. An object out of range
	 * still advances the offset, so later objects stay aligned. Returns 1 if any object was lit.
	 */
	private byte calcPointLight(GLRenderer mGLRenderer, Light l, float[] colors, DataPacked data) {
		float intensity;
		int size = data.positions.length/3;
		int unlitCount = 0;
		intensity = l.intensity;
		float maxDistance = MapQuadCreator.quadLength * intensity;
		intensity = (l.intensity * 1.0f);
		int count = 0;
		int count_now = 0;
		float x, y, z;
		ObjData objhelp;
		for (int i = 0; i < size; i++) {
			objhelp = mGLRenderer.objlist.objectsReserved(Mult.specByte2(data.data[i*2],data.data[i*2+1]));
			x = (float) Mult.calclen(l.x, l.y, l.z, data.positions[i*3], data.positions[i*3+1], data.positions[i*3+2]);
			if (x < maxDistance) {
				// x is reused: first the distance, then the intensity, then the blue channel once
				// r and g are taken.
				x = (intensity - mGLRenderer.lightlist.helpLightFastDivise * x) * l.intensity;
				y = l.r * x;
				z = l.g * x;
				x = l.b * x;
				count_now = objhelp.sizeVertices*3;
				for(int j = 0; j < count_now; j+=3) {
					colors[count]   += y;
					colors[count+1] += z;
					colors[count+2] += x;
					count += 3;
				}
			} else { unlitCount++; count += (objhelp.sizeVertices*3); }
		}
		if (unlitCount != size) return 1;
		return 0;
	}

    /**
     * Deletes the previous light buffer before allocating the new one, so each mesh keeps only
     * one.
     */
    private void endCalcLight(Mesh mesh, float[] colors) {
		if (mesh.idmeshLight != -1)
        {
            int aux[] = { mesh.idmeshLight };
            GLES20.glDeleteBuffers(1, aux, 0);
        }
 		mesh.idmeshLight = Mult.allocateBufferi( colors );
    }

	/**
	 * After close idmesh is null, so updateLightHandle returns before it reaches the nulled timer.
	 */
	public void close() {
		if (obj != null) {
			obj.close();
		}
		obj = null;
		if (idmesh != null)
		GLES20.glDeleteBuffers(idmesh.length, idmesh, 0);
		if (idmeshLight != -1) {
			int aux[] = { idmeshLight };
            GLES20.glDeleteBuffers(1, aux, 0);
        }
        idmeshLight = -1;
		idmesh = null;
        if (datapacked != null) this.datapacked.close();
        datapacked = null;
		timeUpdateLight = null;
	}

	public void close_position() {
		if (idmesh != null)
		GLES20.glDeleteBuffers(1, idmesh, 0);
		idmesh = null;
        if (idmeshLight != -1) {
			int aux[] = { idmeshLight };
            GLES20.glDeleteBuffers(1, aux, 0);
        }
        idmeshLight = -1;
        if (datapacked != null) this.datapacked.close();
        datapacked = null;
        timeUpdateLight = null;
	}

}
