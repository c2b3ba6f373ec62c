/*
 * Parses text mesh files into ObjData and GPU meshes, and packs many placed copies of reserved
 * objects into one interleaved vertex array. objData reads the file through render.objpath line by
 * line. It collects vertices, texture coordinates, normals, triangle corners and collision boxes,
 * then expands the corners into flat per-vertex arrays. The add* methods write 8 floats per vertex
 * (position, normal, texture coordinate) into a caller's array and raise the load's vertex
 * counter. endPacked then binds load.mb into a Mesh and releases it. collision builds a line mesh
 * with three centre axes per collision box.
 */
package com.obdator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Holds only static helpers and keeps no fields, so each call works only on the arguments and
 * renderer it is given.
 */
public class LoadMesh {

	/**
	 * Reads the file in one pass into temporary lists, then builds od.positions, od.texCoordinates
	 * and od.normals with one entry per face corner. od.sizeVertices is the corner count, three
	 * per f line. Lines are split on single spaces, so fields must be separated by exactly one
	 * space. A later mtllib line overwrites an earlier one.
	 */
	public static ObjData objData(GLRenderer render, String path) {
	    ArrayList<Float> v = new ArrayList<Float>();
	    ArrayList<Float> vn = new ArrayList<Float>();
	    ArrayList<Float> vt = new ArrayList<Float>();
	    ArrayList<String> f = new ArrayList<String>();
        ArrayList<LineCollision> lc = new ArrayList<LineCollision>();
	    ObjData od = new ObjData();
	    render.objpath.load((byte) 0, path);
	    while (!render.objpath.bm.end()) {
	        String line = render.objpath.bm.sgetline();
	        String[] tokens = line.split(" ");
	        switch (tokens[0]) {
	            case "mtllib":
	                od.texture = tokens[1];
	                break;
	            case "v":
	                v.add(Float.valueOf(tokens[1]));
	                v.add(Float.valueOf(tokens[2]));
	                v.add(Float.valueOf(tokens[3]));
	                break;
	            case "vt":
	                vt.add(Float.valueOf(tokens[1]));
	                vt.add(Float.valueOf(tokens[2]));
	                break;
	            case "vn":
	                vn.add(Float.valueOf(tokens[1]));
	                vn.add(Float.valueOf(tokens[2]));
	                vn.add(Float.valueOf(tokens[3]));
	                break;
	            case "f":
	                // Only the first three corners of an f line are kept, so faces must already be
	                // triangles; any further corner is dropped.
	                f.add(tokens[1]); f.add(tokens[2]); f.add(tokens[3]);
	                break;
	            case "c":
	                int position = lc.size();
	                lc.add(new LineCollision());
	                // The type is the character code of the first character of the second token,
	                // cast to a byte; rect takes the next six numbers in file order.
	                lc.get(position).type = (byte) tokens[1].charAt(0);
	                lc.get(position).rect[0] = Float.valueOf(tokens[2]);
	                lc.get(position).rect[1] = Float.valueOf(tokens[3]);
	                lc.get(position).rect[2] = Float.valueOf(tokens[4]);
	                lc.get(position).rect[3] = Float.valueOf(tokens[5]);
	                lc.get(position).rect[4] = Float.valueOf(tokens[6]);
	                lc.get(position).rect[5] = Float.valueOf(tokens[7]);
	                break;
	        }
	    }
	    // Wiped after the last line, as getTextureObject also does, because both load into the
	    // same render.objpath.
	    render.objpath.bm.wipe();
	    od.sizeVertices = f.size();
	    od.normals = new float[od.sizeVertices * 3];
	    od.texCoordinates = new float[od.sizeVertices * 2];
	    od.positions = new float[od.sizeVertices * 3];
	    int positions_i = 0;
	    int texCoordinates_i = 0;
	    int normals_i = 0;
	    for (String s: f) {
	        String[] tokens = s.split("/");
	        // Indices are 1-based and parsed as short, so each must lie in 1..32767, and every
	        // corner needs all three parts v/vt/vn. Example: corner 5/2/3 reads v[12..14], vt[2]
	        // and vt[3], and vn[6..8].
	        int position = (Short.valueOf(tokens[0]) - 1) * 3;
	        od.positions[positions_i++] = v.get(position);
	        od.positions[positions_i++] = v.get(position + 1);
	        od.positions[positions_i++] = v.get(position + 2);
	        position = (Short.valueOf(tokens[1]) - 1) * 2;
	        od.texCoordinates[texCoordinates_i++] = vt.get(position);
	        // The second texture coordinate is flipped, so a file value of 0.25 is stored as 0.75.
	        od.texCoordinates[texCoordinates_i++] = 1.0f - vt.get(position + 1);
	        position = (Short.valueOf(tokens[2]) - 1) * 3;
	        od.normals[normals_i++] = vn.get(position);
	        od.normals[normals_i++] = vn.get(position + 1);
	        od.normals[normals_i++] = vn.get(position + 2);
	    }
        od.mc = new ModelCollision();
        od.mc.lc = new LineCollision[lc.size()];
        for (int i = 0; i < lc.size(); i++)
            od.mc.lc[i] = lc.get(i);
	    v.clear(); vn.clear(); vt.clear(); f.clear(); lc.clear();
	    return od;
	}

    /**
     * Re-reads the whole file only to return the name on its last mtllib line, or "0" when there
     * is none.
     */
    public static String getTextureObject(GLRenderer render, String path) {
        render.objpath.load((byte) 0, path);
        String texture = "0";
        while (!render.objpath.bm.end()) {
            String line = render.objpath.bm.sgetline();
            String[] tokens = line.split(" ");
            switch (tokens[0]) {
                case "mtllib":
                    texture = tokens[1];
                    break;
            }
        }
        render.objpath.bm.wipe();
        return texture;
    }

    /**
     * Returns a copy of obj.positions moved by pos[0..2] in a direct, native-order buffer of 4
     * bytes per float. The buffer is rewound to position 0 so a reader starts at the first value.
     * obj.positions itself is not changed.
     */
    public static FloatBuffer getBufferPosition(ObjData obj, float[] pos) {
        int l = obj.positions.length;
        float[] p = new float[l];
        for (int i = 0; i < obj.positions.length; i += 3) {
            p[i] = obj.positions[i] + pos[0];
            p[i + 1] = obj.positions[i + 1] + pos[1];
            p[i + 2] = obj.positions[i + 2] + pos[2];
        }
        FloatBuffer b = ByteBuffer.allocateDirect(4 * l).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) b.put(p)).position(0);
        return b;
    }

    /**
     * Same translation as getBufferPosition, returned as a plain array instead of a buffer.
     */
    public static float[] getArrayPosition(ObjData obj, float x, float y, float z) {
        float[] p = new float[obj.positions.length];
        for (int i = 0; i < obj.positions.length; i += 3) {
            p[i] = obj.positions[i] + x;
            p[i + 1] = obj.positions[i + 1] + y;
            p[i + 2] = obj.positions[i + 2] + z;
        }
        return p;
    }

    /**
     * hid is id times ptextureIdData[1], truncated, and id - w*hid is the remainder along that
     * row. Example: id 7, ptextureIdData[1] 0.25 and w 4 give hid 1 and column 3. x and y scale
     * those cells by wspriteRender, add i, then multiply by entries 2 and 3. The four returned
     * values have the layout that the add* methods read from m: two offsets, then two scales.
     */
    public static float[] getArrayTexturePos(int id, float[] ptextureIdData, int wspriteRender, int w, int i) {
        int hid = (int) (id * ptextureIdData[1]);
        float x = ((id - (w * hid)) * wspriteRender + i) * ptextureIdData[2];
        float y = (hid * wspriteRender + i )* ptextureIdData[3];
        return new float[] {x, y, ptextureIdData[4], ptextureIdData[5]};
    }

    /**
     * Adds a y offset to the first six vertices only; every other entry stays zero, so size must
     * be at least 17. Vertices 0 and 5 get the fourth angle, vertex 1 the third, vertices 2 and 3
     * the first, and vertex 4 the second.
     */
    private static float[] getIncliToPlaneMap(int size, float anglex_0_1, float anglex_slx, float anglex_sly, float anglex_sm0) {
        float[] array = new float[size];
        array[1] = anglex_sm0;
        array[4] = anglex_sly;
        array[7] = anglex_0_1;
        array[10] = anglex_0_1;
        array[13] = anglex_slx;
        array[16] = anglex_sm0;
        return array;
    }

    /**
     * Like getIncliToPlaneMap, but it gives a y offset to every six-vertex block, chosen per block
     * from mode_vertex and measured relative to angle0.
     */
    private static float[] getIncliToPlaneMapBorda(int size, byte[] mode_vertex, float angle0, float anglex_0_1, float anglex_slx, float anglex_sly, float anglex_sm0) {
        float[] array = new float[size];
        // Each value equals the given angle minus angle0; for angle0 = 2 and anglex_sly = 5,
        // angsly is 3.
        float ang0_1 = (angle0 - anglex_0_1) * -1.0f, angslx = (angle0 - anglex_slx) * -1.0f, angsly = (angle0 - anglex_sly) * -1.0f, ang0_m0 = (angle0 - anglex_sm0) * -1.0f;
        // i steps through blocks of 18 floats (six vertices, three components each) and j counts
        // blocks. mode_vertex therefore needs one entry per block, and size should be a multiple
        // of 18. A mode outside 0..3 leaves its block at zero.
        for (int i = 0, j = i; i < array.length; i += 18, j++) {
            switch (mode_vertex[j]) {
                case 0:
                    // In every mode vertices 0, 4 and 5 get no offset, vertex 1 gets one value,
                    // and vertices 2 and 3 share another.
                    array[i + 1] = 0.0f; array[i + 16] = 0.0f; array[i + 4] = ang0_m0; array[i + 7] = angsly;
                    array[i + 10] = angsly; array[i + 13] = 0.0f;
                    break;
                case 1:
                    array[i + 1] = 0.0f; array[i + 16] = 0.0f; array[i + 4] = ang0_1; array[i + 7] = angslx;
                    array[i + 10] = angslx; array[i + 13] = 0.0f;
                    break;
                case 2:
                    array[i + 1] = 0.0f; array[i + 16] = 0.0f; array[i + 4] = angslx; array[i + 7] = ang0_m0;
                    array[i + 10] = ang0_m0; array[i + 13] = 0.0f;
                    break;
                case 3:
                    array[i + 1] = 0.0f; array[i + 16] = 0.0f; array[i + 4] = angsly; array[i + 7] = ang0_1;
                    array[i + 10] = ang0_1; array[i + 13] = 0.0f;
                    break;
            }
        }
        return array;
    }

    /**
     * Parses the file, fills a MeshBuffer from it, and binds a Mesh from both the buffer and the
     * ObjData. The buffer is closed only after the mesh has been bound from it.
     */
    public static Mesh mesh(GLRenderer render, String path) {
        ObjData od = objData(render, path);
        MeshBuffer mb = new MeshBuffer();
        mb.bind(od);
        Mesh m = new Mesh();
        m.sizeVertices = od.sizeVertices;
        m.bind(mb, od);
        mb.close();
        return m;
    }

    /**
     * Builds a second Mesh whose positions are m.obj moved by pos. It passes m.idmesh[1] and
     * m.idmesh[2] unchanged, so it needs m to have been bound first.
     */
    public static Mesh mesh(Mesh m, float[] pos) {
        FloatBuffer positionBuffer = getBufferPosition(m.obj, pos);
        Mesh b = new Mesh();
        b.sizeVertices = m.sizeVertices;
        b.bind(positionBuffer, m.idmesh[1], m.idmesh[2]);
        ((Buffer) positionBuffer).clear();
        return b;
    }

    /**
     * Writes one placed copy of obj at slot m: p selects the instance's xyz in pos, and m counts
     * whole copies of l vertices. Each vertex takes 8 floats, so data needs room for 8*l*(m+1)
     * floats.
     */
    public static void addPacked(MeshBuffer mb, ObjData obj, float[] pos, int p, float[] data, int m) {
        p *= 3;
        final float px = pos[p], py = pos[++p], pz = pos[++p];
        final int l = obj.sizeVertices;
        m *= l;
        int d, vi, vti, vni;
        for (int i = 0; i < l; i++) {
            vi = i * 3; vti = i * 2; vni = vi;
            // Example: with l = 36 and m = 2, m becomes 72 and vertex 0 lands at data[576].
            d = i * 8 + (8 * m);
            data[d] = obj.positions[vi] + px;
            data[++d] = obj.positions[++vi] + py;
            data[++d] = obj.positions[++vi] + pz;
            data[++d] = obj.normals[vni];
            data[++d] = obj.normals[++vni];
            data[++d] = obj.normals[++vni];
            data[++d] = obj.texCoordinates[vti];
            data[++d] = obj.texCoordinates[++vti];
        }
        mb.countingVertices += l;
    }

    /**
     * Writes the reserved object class_rece at the running vertex count in d_count[0]. It uses the
     * single-element array as a counter the caller can see. Texture coordinates are remapped
     * through m into a sub-rectangle.
     */
    public static void addMultpacked(GLRenderer render, ObjList.Load load, int p, float[] data, int[] d_count, float[] m, int class_rece) {
        p *= 3;
        final float px = load.position[p], py = load.position[++p], pz = load.position[++p];
        int v, vi, vti, vni;
        final ObjData objr = render.objlist.objectsReserved(class_rece);
        final int l = objr.sizeVertices;
        for (int i = 0; i < l; i++) {
            vi = i * 3; vti = i * 2; vni = vi;
            v = i * 8 + (8 * d_count[0]);
            data[v] = objr.positions[vi] + px;
            data[++v] = objr.positions[++vi] + py;
            data[++v] = objr.positions[++vi] + pz;
            data[++v] = objr.normals[vni];
            data[++v] = objr.normals[++vni];
            data[++v] = objr.normals[++vni];
            // Example: u = 0.5 with m[0] = 0.25 and m[2] = 0.125 gives 0.3125.
            data[++v] = m[0] + objr.texCoordinates[vti++] * m[2];
            data[++v] = m[1] + objr.texCoordinates[vti] * m[3];
        }
        d_count[0] += l;
        load.mb.countingVertices += l;
    }

    /**
     * Strip variant of addMultpacked: it drops every third source vertex and appends a final copy
     * of the last vertex.
     */
    public static void addMultpackedStrip(GLRenderer render, ObjList.Load load, int p, float[] data, int[] d_count, float[] m, int class_rece) {
        p *= 3;
        final float px = load.position[p], py = load.position[++p], pz = load.position[++p];
        int v, vi, vti, vni;
        final ObjData objr = render.objlist.objectsReserved(class_rece);
        final int l = objr.sizeVertices;
        int i, j;
        byte compt = 0;
        for (i = 0, j = i; i < l; i++, j++) {
            vi = i * 3; vti = i * 2; vni = vi;
            v = j * 8 + (8 * d_count[0]);
            data[v] = objr.positions[vi] + px;
            data[++v] = objr.positions[++vi] + py;
            data[++v] = objr.positions[++vi] + pz;
            data[++v] = objr.normals[vni];
            data[++v] = objr.normals[++vni];
            data[++v] = objr.normals[++vni];
            data[++v] = m[0] + objr.texCoordinates[vti++] * m[2];
            data[++v] = m[1] + objr.texCoordinates[vti] * m[3];
            compt++;
            // After every second written vertex one source vertex is skipped, so sources 0, 1, 3,
            // 4, 6 and 7 are copied while 2, 5 and 8 are not. j counts only the written slots.
            if (compt == 2) {
                compt = 0;
                i++;
            }
        }

        // the last vertex is appended once more after the written ones
        i = l - 1;
        vi = i * 3; vti = i * 2; vni = vi;
        v = j * 8 + (8 * d_count[0]);
        data[v] = objr.positions[vi] + px;
        data[++v] = objr.positions[++vi] + py;
        data[++v] = objr.positions[++vi] + pz;
        data[++v] = objr.normals[vni];
        data[++v] = objr.normals[++vni];
        data[++v] = objr.normals[++vni];
        data[++v] = m[0] + objr.texCoordinates[vti++] * m[2];
        data[++v] = m[1] + objr.texCoordinates[vti] * m[3];

        // For l = 6 the loop writes 4 vertices and the extra copy makes 5, which matches (6 - 6/3)
        // + 1.
        int vr = (l - l / 3) + 1;
        d_count[0] += vr;
        load.mb.countingVertices += vr;
    }

    /**
     * Like addMultpacked, but it also lifts y components by per-instance values read from
     * load.dataBase.
     */
    public static void addMultpackedToPlaneMap(GLRenderer render, ObjList.Load load, int p, float[] data, int[] d_count, float[] m, int class_rece) {
        p *= 3;
        final float px = load.position[p], py = load.position[++p], pz = load.position[++p];
        final ObjData objr = render.objlist.objectsReserved(class_rece);
        float[] helpIncliToPlaneMap;
        // After the two increments p is 3k+2, so p/3 is instance k. The four signed bytes at
        // offsets 4..7 of its pmbsize-byte record are scaled by helpPlaneMap[0]; a byte of 6 with
        // a scale of 0.5 gives 3.
        float angles0 = load.helpPlaneMap[0] * ((float)(load.dataBase[load.pmbsize * (p / 3) + 4])), anglef0_1 = load.helpPlaneMap[0] * ((float)(load.dataBase[load.pmbsize * (p / 3) + 5])), anglef_slx = load.helpPlaneMap[0] * ((float)(load.dataBase[load.pmbsize * (p / 3) + 6])), anglef_sly = load.helpPlaneMap[0] * ((float)(load.dataBase[load.pmbsize * (p / 3) + 7]));
        // Classes 0, 16, 28 and 29 use the fixed six-vertex map; all other classes use per-block
        // modes from modesAddBorda relative to load.conf[2].
        if (class_rece == 0 || class_rece == 16 || class_rece == 28 || class_rece == 29) {
            helpIncliToPlaneMap = getIncliToPlaneMap(
                objr.positions.length,
                    angles0, anglef0_1, anglef_slx,
                    anglef_sly
            );
        } else {
            helpIncliToPlaneMap = getIncliToPlaneMapBorda(
                objr.positions.length, render.objlist.modesAddBorda(class_rece), load.conf[2],
                    angles0, anglef0_1, anglef_slx,
                    anglef_sly
            );
        }
        int v, vi, vti, vni;
        final int l = objr.sizeVertices;
        for (int i = 0; i < l; i++) {
            vi = i * 3; vti = i * 2; vni = vi;
            v = i * 8 + (8 * d_count[0]);
            // Both helper arrays are nonzero only in y components, so x and z are only translated.
            data[v] = objr.positions[vi] + px + helpIncliToPlaneMap[vi];
            data[++v] = objr.positions[++vi] + py + helpIncliToPlaneMap[vi];
            data[++v] = objr.positions[++vi] + pz + helpIncliToPlaneMap[vi];
            data[++v] = objr.normals[vni];
            data[++v] = objr.normals[++vni];
            data[++v] = objr.normals[++vni];
            data[++v] = m[0] + objr.texCoordinates[vti++] * m[2];
            data[++v] = m[1] + objr.texCoordinates[vti] * m[3];
        }
        d_count[0] += l;
        load.mb.countingVertices += l;
    }

    /**
     * Rewinds the positions buffer so binding reads from the start and sizes the mesh from every
     * vertex counted by the add* calls. load.mb is null afterwards, so no add* call may use this
     * load until a new buffer is set.
     */
    public static Mesh endPacked(GLRenderer render, ObjList.Load load) {
        ((Buffer) load.mb.positions).position(0);
        Mesh w = new Mesh();
        w.sizeVertices = load.mb.countingVertices;
        // helpPackedsStractDataPacked runs while the arguments are evaluated and moves
        // load.position in place before the copy it returns.
        w.bind(load.mb, helpPackedsStractDataPacked(render, load), true);
        load.mb.close();
        load.mb = null;
        return w;
    }

    /**
     * Builds two id bytes per instance and shifts each instance position by the centre of its
     * object's collision model. dataBase must hold one pmbsize-byte record per xyz triple in
     * load.position. Calling this twice adds the centres twice.
     */
    public static DataPacked helpPackedsStractDataPacked(GLRenderer render, ObjList.Load load) {
        byte[] datapack = new byte[(load.position.length / 3) * 2];
        final float[] dio = new float[3];
        int i, j, k;
        for (i = 0, j = i, k = i; i < load.dataBase.length; i += load.pmbsize, j += 2, k += 3) {
            datapack[j] = load.dataBase[i];
            datapack[j + 1] = load.dataBase[i + 1];
            // The first two bytes of the record are combined by Mult.specByte2 to select the
            // reserved object; its centre is written into dio.
            render.objlist.objectsReserved(Mult.specByte2(load.dataBase[i], load.dataBase[i + 1])).mc.getCenter(dio);
            load.position[k] += dio[0];
            load.position[k + 1] += dio[1];
            load.position[k + 2] += dio[2];
        }
        return new DataPacked(datapack, Mult.copyFloat(load.position));
    }

    /**
     * Draws each collision box as three lines through its centre, one per axis. That makes 6
     * vertices and 18 floats per box; an empty lc gives a mesh with zero vertices.
     */
    public static Mesh collision(ModelCollision mc) {
        MeshBuffer mb = new MeshBuffer();
        final int size = mc.lc.length;
        final int sizeVertices = size * 6;
        mb.positions = ByteBuffer.allocateDirect(4 * sizeVertices * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Normals and texture coordinates each hold a single value of 1f; only positions carry
        // per-vertex data.
        mb.normals = ByteBuffer.allocateDirect(4 * 1).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mb.normals.put(1f)).position(0);
        mb.texCoordinates = ByteBuffer.allocateDirect(4 * 1).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mb.texCoordinates.put(1f)).position(0);
        for (int i = 0; i < size; i++) {
            // rect is read as min/max pairs for x, y and z; for rect[0] = 2 and rect[1] = 6 the
            // centre x is 4.
            float x = ((mc.lc[i].rect[1] - mc.lc[i].rect[0]) / 2f) + mc.lc[i].rect[0],
                  y = ((mc.lc[i].rect[3] - mc.lc[i].rect[2]) / 2f) + mc.lc[i].rect[2],
                  z = ((mc.lc[i].rect[5] - mc.lc[i].rect[4]) / 2f) + mc.lc[i].rect[4];
            // line along x through the center
            mb.positions.put(mc.lc[i].rect[0]);
            mb.positions.put(y);
            mb.positions.put(z);
            mb.positions.put(mc.lc[i].rect[1]);
            mb.positions.put(y);
            mb.positions.put(z);
            // line along y through the center
            mb.positions.put(x);
            mb.positions.put(mc.lc[i].rect[2]);
            mb.positions.put(z);
            mb.positions.put(x);
            mb.positions.put(mc.lc[i].rect[3]);
            mb.positions.put(z);
            // line along z through the center
            mb.positions.put(x);
            mb.positions.put(y);
            mb.positions.put(mc.lc[i].rect[4]);
            mb.positions.put(x);
            mb.positions.put(y);
            mb.positions.put(mc.lc[i].rect[5]);
        }
        ((Buffer) mb.positions).position(0);
        Mesh r = new Mesh();
        r.bind(mb);
        r.sizeVertices = sizeVertices;
        mb.close();
        return r;
    }
}
