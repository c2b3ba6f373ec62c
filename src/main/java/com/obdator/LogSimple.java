/*
 * Shows a two-column text panel: a column of names and, beside it, a column of values the caller
 * refreshes. load lays out and measures the names and works out where each value starts. set
 * redraws the values and restarts the timer, and isUpdateDue tells the caller when the interval
 * given to time has passed. load must run before time, set or print, and close releases both text
 * lines.
 */
package com.obdator;

public class LogSimple {

    private GLRenderer render;
    private SimpleTextLinePrint stlp_names, stlp_values;
    private Time time;
    private int timeUpdate;
    private float x, y, minTextSizeBitmap, minTextSizeGL;
    private float[] posAjusted;

    LogSimple(GLRenderer r) {
        render = r;
    }

    public void load(float x, float y, float size, String background_id, String[] text_names) {
        this.x = x;
        this.y = y;
        // size is a percentage of the mean of the full width and height sizes; if those are 800
        // and 600, size 2 becomes 14.
        size = (render.percentSizeW(100f) + render.percentSizeH(100f)) / 2f / 100f * size;
        time = new Time();
        stlp_names = new SimpleTextLinePrint(render);
        stlp_names.text(text_names);
        stlp_names.size(16f);
        stlp_names.color(render.colorNamesInfoFPSApp);
        stlp_names.position(this.x, this.y, size);
        if (background_id != null)
            stlp_names.background(background_id);
        stlp_names.update();

        minTextSizeBitmap = stlp_names.helpxw[0];
        for (int i = 1; i < stlp_names.helpxw.length; i++) {
            if (stlp_names.helpxw[i] < minTextSizeBitmap)
                minTextSizeBitmap = stlp_names.helpxw[i];
        }
        minTextSizeGL = render.GLESScreenW * 2f / render.width * minTextSizeBitmap;
        posAjusted = new float[stlp_names.helpxw.length];
        // Each value shifts right by how much wider its name is than the narrowest name; widths 40
        // and 60 give offsets 0 and 20.
        for (int i = 0; i < posAjusted.length; i++)
            posAjusted[i] = stlp_names.helpxw[i] - minTextSizeBitmap;

        stlp_values = new SimpleTextLinePrint(render);
        stlp_values.size(16f);
        stlp_values.color(render.colorValuesInfoFPSApp);
        stlp_values.position(this.x + minTextSizeGL, this.y, 0f);
    }

    public void time(int ti) {
        timeUpdate = ti;
        time.play();
    }

    public void set(String[] text_values) {
        stlp_values.close();
        stlp_values.text(text_values, posAjusted);
        stlp_values.update();
        time.play();
    }

    public boolean isUpdateDue() {
        // Strictly greater, so an update is due only once more than timeUpdate has passed since
        // the last time or set call.
        return time.get() > timeUpdate;
    }

    public void print() {
        stlp_names.print();
        stlp_values.print();
    }

    public float x() {
        return stlp_names.x;
    }

    public float y() {
        return stlp_names.y;
    }

    public float w() {
        return stlp_names.w;
    }

    public float h() {
        return stlp_names.h;
    }

    public float hBitmap() {
        // Converts the names' GL height to pixels with the vertical counterpart of the width scale
        // used in load.
        float point = render.height / (render.GLESScreenH * 2f);
        return point * stlp_names.h;
    }

    public void close() {
        stlp_names.close();
        stlp_names = null;
        stlp_values.close();
        stlp_values = null;
        time = null;
    }
}
