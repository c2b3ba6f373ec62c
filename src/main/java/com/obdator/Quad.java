/*
 * Builds and draws one area of tiles from a text record. load expands run-length tokens and splits
 * off the item list. It then packs the first two tile layers, the layers above them and the items
 * as three separate objects in the renderer's object list. Each rebuild keeps the previous loaded
 * object under a temp_ id, and the print methods keep drawing it until the new one reports loaded,
 * then remove it. close releases all six ids.
 */
package com.obdator;

import java.util.ArrayList;

public class Quad{
    GLRenderer gl;
    float tilesize = 0f;

    int idmTiles = -1;
    int temp_idmTiles = -1;

    int idmFloating = -1;
    int temp_idmFloating = -1;

    int idmItens = -1;
    int temp_idmItens = -1;

    int beginx = 0;
    int beginy = 0;
    int markFloating = 0;
    int qx = 0;
    int qy = 0;
    int qz = 0;

    int visible = 1;
    boolean compiltoitens=false;

    String helperror = "";

    Quad(GLRenderer g){
        gl = g;
    }

    Quad(GLRenderer g, float size){
        gl = g;
        tilesize = size;
    }

    /**
     * Splits the string at the first character that is followed by '-'. That character and the
     * next three, the whole " -1 " marker, are skipped. Everything before the split is returned as
     * tiles and everything after becomes the item list.
     */
    String cutitens(String data){
        String itens = "";
        String rdata = "";
        boolean emquer = false;
        int step = 0; //0 while splitting, 1 while loading the items

        try{
            for (int i=0; i< data.length(); i++){
                if (emquer==false){
                    if (i+1<data.length()){
                        if (data.charAt(i+1)=='-'){
                            emquer=true;
                            i+=3;
                        }else{
                            rdata += data.charAt(i);
                        }
                    }else{
                        rdata += data.charAt(i);
                    }
                }else if (emquer==true){
                    itens += data.charAt(i);
                }
            }
            step = 1;

        // Reads the record's first three numbers again and puts them in front of the item list, so
        // the item pass gets the same start header as the tiles.
        ByteManipulator bm = new ByteManipulator(data.getBytes());

        // compiltoitens puts load into item mode, where each nonzero cell value is a count
        // followed by that many tile indices for the same cell. It is reset after the catch, so a
        // failure here cannot leave later tile loads in item mode.
        compiltoitens=true;
        int newIdm = load(String.valueOf(bm.getint())+" "+String.valueOf(bm.getint())+" "+String.valueOf(bm.getint())+
                " "+itens, 0, false);

        // Swap rule shared by all three objects: a loaded current object becomes the fallback,
        // replacing and removing any older fallback, while one still loading is removed outright.
        if (idmItens != -1) {
            if (gl.objlist.get(idmItens).loaded == 1) {
                if (temp_idmItens != -1) {
                    gl.objlist.remove(temp_idmItens);
                    temp_idmItens = -1;
                }
                temp_idmItens = idmItens;
            } else {
                gl.objlist.remove(idmItens);
                idmItens = -1;
            }
        }
        idmItens = newIdm;
        }catch(Exception e){Mult.print(gl.context, "error in itens("+String.valueOf(step)+"): "+data+"///"+e.toString());}
        compiltoitens=false;
        return rdata;
    }

    void load(String data){
        // tilesize is refreshed from gl.sep on every load, so positions follow the current
        // setting.
        tilesize = gl.sep.tilesize;
        helperror = data;

        data = decompressData(data);
        data = cutitens(data); //separar itens

        int newIdm = load(data, 0, false);

        if (idmTiles != -1) {
            if (gl.objlist.get(idmTiles).loaded == 1) {
                if (temp_idmTiles != -1) {
                    gl.objlist.remove(temp_idmTiles);
                    temp_idmTiles = -1;
                }
                temp_idmTiles = idmTiles;
            } else {
                gl.objlist.remove(idmTiles);
                idmTiles = -1;
            }
        }
        idmTiles = newIdm;

        // markFloating was set by the tiles pass just above and is read as the argument before
        // this call resets it to 0, so the floating pass resumes where the tiles pass stopped.
        newIdm = load(data, markFloating, true);

        if (idmFloating != -1) {
            if (gl.objlist.get(idmFloating).loaded == 1) {
                if (temp_idmFloating != -1) {
                    gl.objlist.remove(temp_idmFloating);
                    temp_idmFloating = -1;
                }
                temp_idmFloating = idmFloating;
            }else{
                gl.objlist.remove(idmFloating);
                idmFloating = -1;
            }
        }
        idmFloating = newIdm;
    }

    /**
     * Reads tile indices one int at a time: 0 leaves a cell empty and any other value places a
     * tile there. There are 60 cells per layer on a 10 by 6 grid, and each layer is 1% of tilesize
     * lower than the last. For example, with tilesize 2, beginx 3 and auxx 4, x is 2*(30+4) = 68,
     * and cell 61 starts the second layer at z -0.02.
     */
    int load(String data, int marc, boolean onefull){
        byte a = 0;
        markFloating = 0;
        ArrayList<Integer> t = new ArrayList<>(); //tile list
        ArrayList<Float> p = new ArrayList<>(); //position of tiles list
        ArrayList<Byte> b = new ArrayList<>(); //buffers of tiles limits and data list
        float cfiller = 0f; //current tile filler

        ByteManipulator bm = new ByteManipulator(data.getBytes()); //only use filler and limit data
        // marc lets the floating pass start where the tiles pass stopped; a first pass starts at 0
        // and reads the three start coordinates.
        bm.current=marc;
        if (!onefull){ //firt time run
            //get begin position
            qx = bm.getint();
            qy = bm.getint();
            qz = bm.getint();
            beginx = qx;
            beginy = qy;
        }else{ //add to floatings
            // Floating layers start two layer steps down, matching the z the tiles pass had
            // reached when it stopped.
            cfiller -= tilesize * 0.01f * 2f;
        }
        int auxx = 0;
        int auxy = 0;

        int counterz = 0;
        int cellsInLayer = 0;
        byte[] c = new byte[2];
        int i;
        int tileCounter=0;
        while (bm.current < bm.data.length) {
            i = bm.getint(); //get index of tile
            if (i!=0) { //capture model(but i can not place in this moment, is necessary to repair auxy and auxx to correct place)
                int times = 1;
                if (compiltoitens){
                    times = i;
                }
                for (int i2=0; i2<times; i2++) {
                    if (compiltoitens){
                        i = bm.getint();
                    }
                    t.add(i);
                    // Positions are offset by the area's start, each area spanning 10 cells in x
                    // and 6 in y.
                    p.add(tilesize * (beginx * 10 + auxx)); //position x and y
                    p.add(tilesize * (beginy * 6 + auxy));
                    p.add(cfiller); //floor z

                    // Eight bytes per tile; the third and fourth carry the running tile counter as
                    // split by Mult.specByte2.
                    b.add(a); //storing texture number for a while
                    b.add((byte) 24);
                    Mult.specByte2(c, tileCounter, 0);
                    b.add(c[0]);
                    b.add(c[1]);

                    b.add(a); //rotate
                    b.add(a);

                    b.add(a); //collidable
                    b.add(a);
                    tileCounter++;
                }
            }
            auxx++;
            // auxx and auxy wrap at 10 and 6, so after 60 cells both are back at 0 and each new
            // layer starts at the grid's corner.
            if (auxx == 10) { //x out on plate
                auxy++;
                auxx = 0;
                if (auxy == 6) {
                    auxy = 0;
                }
            }
            cellsInLayer++;
            if (cellsInLayer==60){
                cfiller -= tilesize * 0.01f;
                counterz++;
                // A first pass stops after two layers and records the read position in
                // markFloating; only a onefull pass reads on to the end.
                if ((onefull==false) && (counterz==2)){ //segundo tile a partir do inicio irá desenhar por cima
                    markFloating = bm.current;
                    break;
                }
                cellsInLayer=0;
            }
        }
        int bsize = t.size();
        int[] list = new int[bsize];
        for (i=0; i<t.size(); i++){
            list[i]=t.get(i);
        }

        float[] listf = new float[p.size()];
        for (i=0; i<p.size(); i++){
            listf[i]=p.get(i);
        }

        byte[] listb = new byte[b.size()];
        for (i=0; i<b.size(); i++){
            listb[i]=b.get(i);
        }

        int newIdm = -1;

        float[] conf = new float[4];
        conf[0]=64;
        conf[1]=8;
        conf[2]=tilesize;
        conf[3]=4;
        // An empty tile list adds nothing and returns -1, which the callers keep as "no object".
        if (bsize!=0){
            newIdm = gl.objlist.add_multpacked(false, listb, listf, list, conf, new float[6], (byte) 0, null);
        }
        return newIdm;
    }



    void print_bottom(){
        if (visible!=0) {
            if (idmTiles != -1) {
                // Draws the new object once it is loaded and then frees the fallback; until then
                // the fallback from the previous load stays on screen. print_itens and print_top
                // follow the same pattern.
                if ((idmTiles != -1) && (gl.objlist.get(idmTiles).loaded == 1)) {
                    gl.objlist.get(idmTiles).printToPacked(0f, 0f, 0f);
                    if (temp_idmTiles != -1) {
                        gl.objlist.remove(temp_idmTiles);
                        temp_idmTiles = -1;
                    }
                } else { //in loading
                    if (temp_idmTiles != -1) {
                        gl.objlist.get(temp_idmTiles).printToPacked(0f, 0f, 0f);
                    }
                }
            }
        }
    }

    void print_itens(){
        if (visible!=0) {
            if (idmItens != -1) {
                if ((idmItens != -1) && (gl.objlist.get(idmItens).loaded == 1)) {
                    gl.objlist.get(idmItens).printToPacked(0f, 0f, 0f);
                    if (temp_idmItens != -1) {
                        gl.objlist.remove(temp_idmItens);
                        temp_idmItens = -1;
                    }
                } else { //in loading
                    if (temp_idmItens != -1) {
                        gl.objlist.get(temp_idmItens).printToPacked(0f, 0f, 0f);
                    }
                }
            }
        }
    }

    void print_top(){
        if (visible!=0) {
            if (idmFloating != -1) {
                if ((idmFloating != -1) && (gl.objlist.get(idmFloating).loaded == 1)) {
                    gl.objlist.get(idmFloating).printToPacked(0f, 0f, 0f);
                    if (temp_idmFloating != -1) {
                        //remove old list
                        gl.objlist.remove(temp_idmFloating);
                        temp_idmFloating = -1;
                    }
                } else { //in loading
                    if (temp_idmFloating != -1) {
                        gl.objlist.get(temp_idmFloating).printToPacked(0f, 0f, 0f);
                    }
                }
            }
        }
    }

    /**
     * Expands runs written as a token, "X" and a count. For example, "5 X 3 7" gives "5 5 5 7",
     * and a count that is not a number throws NumberFormatException.
     */
    public static String decompressData(String data) {
        StringBuilder decompressedData = new StringBuilder();
        String[] tokens = data.split(" ");
        for (int i = 0; i < tokens.length; i++) {
            String currentToken = tokens[i];
            if (i + 2 < tokens.length && tokens[i + 1].equals("X")) {
                int repeatCount = Integer.parseInt(tokens[i + 2]);
                for (int j = 0; j < repeatCount; j++) {
                    decompressedData.append(currentToken).append(" ");
                }
                i += 2;
            } else {
                decompressedData.append(currentToken).append(" ");
            }
        }
        return decompressedData.toString().trim();
    }

    /**
     * Removes the current and fallback objects of all three kinds and resets every id to -1, so a
     * later load starts from empty.
     */
    void close(){
        if (idmTiles != -1){
            gl.objlist.remove(idmTiles);
        }
        idmTiles = -1;
        if (idmFloating != -1) {
            gl.objlist.remove(idmFloating);
        }
        idmFloating = -1;
        if (idmItens!=-1){
            gl.objlist.remove(idmItens);
        }
        idmItens = -1;
        if (temp_idmTiles!=-1){
            gl.objlist.remove(temp_idmTiles);
        }
        temp_idmTiles = -1;
        if (temp_idmFloating!=-1){
            gl.objlist.remove(temp_idmFloating);
        }
        temp_idmFloating = -1;
        if (temp_idmItens!=-1){
            gl.objlist.remove(temp_idmItens);
        }
        temp_idmItens=-1;
    }
}
