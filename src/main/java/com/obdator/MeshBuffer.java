/*
 * Copies a model's position, normal and texture arrays into direct, native-order float buffers
 * that Mesh.bind uploads to GL, and can turn the positions into text.
 */
package com.obdator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// MeshBuffer tem todas informacoes de vertices, texturas e normalizações
// ligadas ao obj jogo a opengl

public class MeshBuffer {

		// buffers opengl
		FloatBuffer positions;
		FloatBuffer normals;
		FloatBuffer texCoordinates;
        int countingVertices = 0;
		
		// copia os dados do ObjData para buffers nativos
		public void bind(ObjData obj)
		{
			// Four bytes per float in native byte order; after put, the position is rewound to 0
			// so glBufferData in Mesh reads from the start.
			positions = ByteBuffer.allocateDirect(obj.positions.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) positions.put(obj.positions)).position(0);
			normals = ByteBuffer.allocateDirect(obj.normals.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) normals.put(obj.normals)).position(0);
			texCoordinates = ByteBuffer.allocateDirect(obj.texCoordinates.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) texCoordinates.put(obj.texCoordinates)).position(0);
		}

        public void close() {
            if (positions != null)
            ((Buffer) positions).clear();
            positions = null;
            if (normals != null)
			((Buffer) normals).clear();
            normals = null;
            if (texCoordinates != null)
			((Buffer) texCoordinates).clear();
            texCoordinates = null;
        }

        /**
         * Reads by absolute index up to limit, so the position is left unchanged. Floats are
         * joined by '#', as in 1.0#2.0#3.0, and a missing buffer gives an empty string.
         */
        public static String convertPositionsToString(MeshBuffer mesh) {
            StringBuilder str = new StringBuilder();
            FloatBuffer f = mesh.positions;
            if (f == null) return "";
            for(int i = 0; i < f.limit(); i++) {
            str.append(f.get(i));
            if (i < f.limit()-1)
            str.append("#");
            }
            return str.toString();
        }

}
