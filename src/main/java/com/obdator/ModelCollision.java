/*
 * Tests a point against a model's collision boxes, with box 0 acting as the outer bound. collm
 * answers 0 unless the point is inside lc[0]. After that it reports a hit only from a later box,
 * or from lc[0] when that is the only box, and leaves that box's type and chkColl result in ch.
 * getCenter averages the three value pairs of box 0's rect.
 */
package com.obdator;

public class ModelCollision{
    public LineCollision[] lc;
    public byte[] ch;

    public ModelCollision(){
        ch = new byte[2];
    }

    public byte coll(float px, float py, float pz) {
        return lc[0].chkColl(px, py, pz);
    }

    /**
     * ch is also written on the lc[0] hit, so after a 0 return it can still hold box 0's type and
     * result.
     */
    public byte collm(float px, float py, float pz){
        for (int i=0; i<lc.length; i++){
            byte coll = lc[i].chkColl(px, py, pz);
            if (coll!=0){ //colidiu
                ch[0] = lc[i].type;
                ch[1] = coll;
                if (lc.length==1){
                    return 1;
                }else if (i!=0){
                    return 1;
                }
            }else if (i==0){
                return 0;
            }
        }
        return 0;
    }

    public void getCenter(float[] ta){
        ta[0] = (lc[0].rect[0]+lc[0].rect[1])*0.5f;
        ta[1] = (lc[0].rect[2]+lc[0].rect[3])*0.5f;
        ta[2] = (lc[0].rect[4]+lc[0].rect[5])*0.5f;
    }

    public int searchTypeRect(byte type){
        for (int i=0; i<lc.length; i++){
            if (lc[i].type == type){
                return i;
            }
        }
        return 0;
    }

    public float[] fastGetRect(int indexOnRECTs){
        return lc[indexOnRECTs].rect;
    }

    public LineCollision getTypeRect(byte type){
        for (int i=0; i<lc.length; i++){
            if (lc[i].type == type){
                return lc[i];
            }
        }
        return lc[0];
    }

    public void close(){
        for (int i=0; i<lc.length; i++){
            lc[i].rect = null;
            lc[i] = null;
        }
        lc = null;
        ch = null;
    }
}
