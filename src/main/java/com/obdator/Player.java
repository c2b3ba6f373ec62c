/*
 * Keeps the player's position and a flat list of four-byte UIDs, and round-trips both as text.
 * getdata writes x, y and z separated by spaces, followed by the raw UID bytes. load reads three
 * floats back and takes the remaining bytes as UIDs.
 */
package com.obdator;

import java.util.Vector;

public class Player{
    float x, y, z;
    Vector<Byte> UIDs;

    Player(){
        UIDs = new Vector<Byte>();
    }

    public void addUID(byte[] uida){
        UIDs.add(uida[0]);
        UIDs.add(uida[1]);
        UIDs.add(uida[2]);
        UIDs.add(uida[3]);
    }

    public byte chkUID(byte[] uida){
        // addUID appends UIDs back to back, so each group of four starting at a multiple of 4 is
        // one UID; the stored Byte values unbox for the comparison.
        for (int i=0; i<UIDs.size(); i += 4){
            if ((UIDs.get(i) == uida[0]) &&
                    (UIDs.get(i + 1) == uida[1]) &&
                    (UIDs.get(i + 2) == uida[2]) &&
                    (UIDs.get(i + 3) == uida[3])){
                return 1;
            }
        }
        return 0;
    }

    public void load(byte[] data){
        ByteManipulator manip = new ByteManipulator(data);
        x = manip.getfloat();
        y = manip.getfloat();
        z = manip.getfloat();
        UIDs.clear();
        // Starts one byte past where the reader stopped after z and replaces the list with every
        // byte left in the data.
        for (int i=manip.current+1; i< manip.data.length; i++){
            UIDs.add(manip.data[i]);
        }
        manip.wipe();
    }

    public byte[] getdata(){
        String a = "";
        a += String.valueOf(x)+" ";
        a += String.valueOf(y)+" ";
        a += String.valueOf(z)+" ";
        if (UIDs.size() != 0){
            byte[] buffer = new byte[UIDs.size()];
            for (int i=0; i<UIDs.size(); i++){
                buffer[i] = UIDs.get(i);
            }
            a += new String(buffer, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        // One char per byte, so every UID byte comes back as written.
        return a.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public void close() {}
}
