/*
 * Turns a TextLinePrint's marked-up text into measured, colour-tagged lines, and sends tapped link
 * strings to platform activities. compileTSM runs splitTSM to cut the text into words tagged with
 * the current "[code:XY]". It then either runs cutTSM and linesTSM to wrap at the box width, or
 * runs fulllinesTSM to break only at newlines. Both fill tsm.lines and tsm.tplines, where each
 * TLPPrintLine holds parallel lists of codes and runs of same-coded text. getColorAndSetMark reads
 * one such code while drawing, and openWindow routes a tag or URL to viewing, sharing or the media
 * player.
 */
package com.obdator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import java.util.Vector;

/**
 * 
 * Text Processor
 *
 */
public class TSM {
    /**
     * The paint created here is the one every later width measurement uses, so the wrap result
     * depends on tlp.sizet.
     */
    public static TLPStringManager compileTSM(GLRenderer render, TextLinePrint tlp) {
        TLPStringManager tsm = new TLPStringManager();
        tsm.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tsm.paint.setTypeface(Typeface.DEFAULT_BOLD);
        tsm.paint.setTextSize(tlp.sizet);
        tsm.paint.setTextAlign(Paint.Align.LEFT);

        // Converts the box width from GL units to pixels, at render.width / (2 * GLESScreenW)
        // pixels per unit. Example: width 1080, GLESScreenW 1 and tlp.w 0.5 give 1080 / 2 * 0.5 =
        // 270 pixels.
        float size_pixel_W = render.width / (render.GLESScreenW * 2) * tlp.w;

        // With wrapping on, the word and code vectors are only needed while lines are built, so
        // they are released afterwards; without wrapping they stay on tsm.
        if (tlp.breakline==1) {
            splitTSM(tsm, tlp);
            cutTSM(tsm, tsm.paint, size_pixel_W);
            linesTSM(tsm, tsm.paint, size_pixel_W);
            tsm.words.clear();
            tsm.words = null;
            tsm.codes.clear();
            tsm.codes = null;
        }else {
            splitTSM(tsm, tlp);
            fulllinesTSM(tsm, tlp);
        }
        return tsm;
    }

    /**
     * Splits tlp.text into words, each keeping its trailing space or newline, and records beside
     * each the code in force, starting from "[code:C0]". metatext gathers every character since
     * the last flush and is stored at a separator; word gathers only non-separator characters and
     * is stored when a tag interrupts it. Example: "Hi [code:C1]there" gives "Hi " under C0 and
     * "there" under C1. Empty text leaves both vectors empty.
     */
    public static void splitTSM(final TLPStringManager tsm, final TextLinePrint tlp) {

        // Leave only words in words array
        Vector<String> words = new Vector<String>();
        // Leave the codes to this words in the codes array
        Vector<String> codes = new Vector<String>();

        String txt = tlp.text;
        String metatext = "";
        int length_txt_1 = txt.length()-1;

        String code = "[code:C0]";
        String word = "";
        for (int item = 0; item < txt.length(); item++) {
            char char_txt = txt.charAt(item);

            // The character is appended before it is classified, so a stored word keeps its
            // newline and the line builders can see it at the end of a line.
            metatext += char_txt;

            // By tapping on the line break and space,
            // You know the word, and it, as well as the code, to add it to the word array.
            if (char_txt == '\n' || char_txt == ' ' || item==length_txt_1) {

                // If they are 2 signs of space
                if (item>0 && char_txt == txt.charAt(item-1) && char_txt == ' ') {
                    word += char_txt;
                }else {
                    words.add(metatext);
                    codes.add(code);

                    metatext = "";
                    word = "";
                }
            }
            // The symbol [
            else if (char_txt == '[' && item + 9 < txt.length() && txt.charAt(item+1) == 'c' && txt.charAt(item+2) == 'o' && txt.charAt(item+3) == 'd' && txt.charAt(item+4) == 'e' && txt.charAt(item+5) == ':' && txt.charAt(item+8) == ']') {
                // Text gathered before the tag belongs to the previous code, so it is stored
                // before the code changes.
                if (!word.equals("")) {
                    words.add(word);
                    codes.add(code);
                }

                String type = "" + txt.charAt(item+6);
                type += txt.charAt(item+7);

                code = "[code:" + type + "]";

                metatext = "";
                word = "";
                // Bypass the code
                item+=8;
            }
            // In other cases, just write the symbol to a string
            else word += char_txt;
        }

        tsm.words = words;
        tsm.codes = codes;
    }

    /**
     * Splits any word wider than size_pixel_W into a fitting prefix and a remainder inserted after
     * it with a copy of its code, keeping words and codes the same length. The loop then reaches
     * the remainder at i+1, so a remainder still too wide is split again.
     */
    public static void cutTSM(TLPStringManager tsm, final Paint paint, final float size_pixel_W) {
        for (int i=0; i<tsm.words.size(); i++) {
            if (paint.measureText(tsm.words.get(i)) > size_pixel_W) {
                String word = tsm.words.get(i);
                String temp_word = "";
                for (int chW = 0; chW < word.length(); ++chW) {

                    // Or it has been reached, or it has not reached, and you need to cut it.
                    if (paint.measureText(temp_word+word.charAt(chW))<=size_pixel_W || temp_word.length()<=3) {
                        temp_word += word.charAt(chW);
                    }else {
                        tsm.words.remove(i);
                        tsm.words.add(i, temp_word);
                        tsm.words.add(i+1, Mult.cutString(temp_word.length(), word.length(), word));
                        tsm.codes.add(i+1, tsm.codes.get(i));
                        break;
                    }
                }

            }

        }
    }

    /**
     * Wraps words into lines no wider than size_pixel_W. lineConv is the current line;
     * lineConvMark is the part of it in code colorConv, stored into the current TLPPrintLine as a
     * code and text pair when the code changes or the line ends. A TLPPrintLine is added at each
     * line end, so tplines and lines stay index-aligned. Empty input gives one empty line holding
     * an empty code.
     */
    public static void linesTSM(TLPStringManager tsm, final Paint paint, final float size_pixel_W) {
        // Leave only words in words array
        Vector<String> lines = new Vector<String>();


        String lineConv = "";
        String lineConvMark = "";
        String colorConv = "";

        if (tsm.words.size()!=0) {
            lineConv = tsm.words.get(0);
            lineConvMark = lineConv;
            colorConv = tsm.codes.get(0);
        }
        int loffset = 0;

        tsm.tplines.add(new TLPPrintLine());

        for (int i=1; i<tsm.words.size(); ++i) {



            // A change of code closes the current run before the new word is placed, so a run
            // never mixes codes.
            if (colorConv.equals(tsm.codes.get(i)) == false) {
                tsm.tplines.get(loffset).codes.add(colorConv);
                tsm.tplines.get(loffset).words.add(lineConvMark);
                colorConv = tsm.codes.get(i);
                lineConvMark = "";
            }


            // 1. Checking the width of the string and taking into account that the word is placed at the end of the string.
            // 2. \ n is circled regardless of the first one.
            // If you do not have these conditions, then you must transfer the contents to the lines array
            // and clear the OutLine string for new data
            if (paint.measureText(lineConv+tsm.words.get(i))>size_pixel_W ||
                    lineConv.charAt(lineConv.length()-1) == '\n'
            ) {
                // The width is checked before the word is appended, so an overflowing word opens
                // the next line. Example: limit 100 px and words "aa " (30 px), "bb " (30 px),
                // "cccc " (60 px) give "aa bb " and "cccc ". A line also ends after a word ending
                // in a newline.
                lines.add(lineConv);

                // The run is empty when the code changed at this very word, and empty runs are not
                // stored.
                if (lineConvMark.equals("")==false) {
                    tsm.tplines.get(loffset).codes.add(colorConv);
                    tsm.tplines.get(loffset).words.add(lineConvMark);
                }


                tsm.tplines.add(new TLPPrintLine());

                loffset++;
                lineConv = "";
                lineConvMark = "";
            }


            lineConv += tsm.words.get(i);
            lineConvMark += tsm.words.get(i);

            // It happens that there is not enough space to fit a word in a line
            // In this case, the breakline breaks (the words are already dented and
            // those who did not fit become lower than the rest).
        }

        // The loop stores a line only when the next word forces a break, so the last line and its
        // run are stored here.
        lines.add(lineConv);

        tsm.tplines.get(loffset).codes.add(colorConv);
        tsm.tplines.get(loffset).words.add(lineConvMark);

        tsm.lines = lines;
    }

    /**
     * Groups like linesTSM, but a line ends only after a word ending in a newline, so lines may be
     * wider than the box. The widest line is measured and tlp.sizeBitmapWithoutBreakline gets the
     * larger of it and the box width in pixels.
     */
    public static void fulllinesTSM(TLPStringManager tsm, TextLinePrint tlp) {
        // Leave only words in words array
        Vector<String> lines = new Vector<String>();


        String lineConv = "";
        String lineConvMark = "";
        String colorConv = "";

        if (tsm.words.size()!=0) {
            lineConv = tsm.words.get(0);
            lineConvMark = lineConv;
            colorConv = tsm.codes.get(0);
        }
        int loffset = 0;

        tsm.tplines.add(new TLPPrintLine());


        float biggest = 0;

        for (int i=1; i<tsm.words.size(); ++i) {



            if (colorConv.equals(tsm.codes.get(i)) == false) {
                tsm.tplines.get(loffset).codes.add(colorConv);
                tsm.tplines.get(loffset).words.add(lineConvMark);
                colorConv = tsm.codes.get(i);
                lineConvMark = "";
            }


            // A line ends only after a word ending in \n; its content goes to the lines array
            // and the OutLine string is cleared for new data
            if (lineConv.charAt(lineConv.length()-1) == '\n'
            ) {

                float meas = tsm.paint.measureText(lineConv);
                if (meas>biggest) biggest = meas;

                lines.add(lineConv);

                if (lineConvMark.equals("")==false) {
                    tsm.tplines.get(loffset).codes.add(colorConv);
                    tsm.tplines.get(loffset).words.add(lineConvMark);
                }


                tsm.tplines.add(new TLPPrintLine());

                loffset++;
                lineConv = "";
                lineConvMark = "";
            }


            lineConv += tsm.words.get(i);
            lineConvMark += tsm.words.get(i);
        }

        float meas = tsm.paint.measureText(lineConv);
        if (meas>biggest) biggest = meas;

        lines.add(lineConv);

        tsm.tplines.get(loffset).codes.add(colorConv);
        tsm.tplines.get(loffset).words.add(lineConvMark);

        tsm.lines = lines;

        float size_pixel_W = tlp.render.width / (tlp.render.GLESScreenW * 2) * tlp.w;
        if (biggest<size_pixel_W) tlp.sizeBitmapWithoutBreakline = size_pixel_W;
        else tlp.sizeBitmapWithoutBreakline = biggest;
    }

    /**
     * Picks the colour for one run from a code laid out as "[code:XY]", X at index 6 and Y at
     * index 7. For C, digit Y indexes render.colors, falling back to index 0 past the end. For M,
     * the run also becomes a touch rectangle tagged with Y and the run text, drawn in
     * render.colors[tlp.markcolor]. Any other X gives render.colors[0].
     */
    public static int getColorAndSetMark(TextLinePrint tlp, String text, String colorCode, float wpos, float hpos, float fontsizet, float fontsizeh) {
        int cor = 0;
        // color encoded in code
        if (colorCode.charAt(6)=='C') {
            int num = colorCode.charAt(7)-'0';
            if (num<tlp.render.colors.length) {
                cor = tlp.render.colors[num];
            }else {
                cor = tlp.render.colors[0];
            }
        }
        // mark encoded in code
        else if (colorCode.charAt(6)=='M') {

            // markrect is created only on the first mark; later marks append to the same vector.
            if (tlp.ismarkaction==0) {
                tlp.markrect = new Vector<MarkRect>();
                tlp.ismarkaction = 1;
            }

            // Pixel offsets in the text bitmap become GL units at 2 * GLESScreenW / width across
            // and 2 * GLESScreenH / height down. hpos runs down from the top edge tlp.y + tlp.h,
            // shifted a sixth of the font height lower. Example: width 1080 and GLESScreenW 1 put
            // wpos 540 one unit right of tlp.x.
            float nx = tlp.x + tlp.render.GLESScreenW * 2 / tlp.render.width * wpos;
            float ny = tlp.y + tlp.h - tlp.render.GLESScreenH * 2 / tlp.render.height * (hpos+fontsizeh/6);

            float nsx = tlp.render.GLESScreenW * 2 / tlp.render.width * fontsizet;
            float nsy = tlp.render.GLESScreenH * 2 / tlp.render.height * fontsizeh;

            tlp.markrect.add(new MarkRect(nx, ny, nsx, nsy, (byte)(colorCode.charAt(7)-'0'), text));
            cor = tlp.render.colors[tlp.markcolor];
        }
        // default color
        else {
            cor = tlp.render.colors[0];
        }

        return cor;

    }

    public static void openWindow(GLRenderer render, String toOpen, byte noMarkFiles) {
        if (toOpen.length()>=5) {

            render.main.blockexit = true;

            String check_img = Mult.cutString(0,5,toOpen);
            String check_web = Mult.cutString(0,4,toOpen);
            // The longer prefixes are cut only when the string is long enough; otherwise they stay
            // empty and cannot match.
            String check_http = "";
            if (toOpen.length()>=7) check_http = Mult.cutString(0,7,toOpen);
            String check_https = "";
            if (toOpen.length()>=8) check_https = Mult.cutString(0,8,toOpen);


            if (noMarkFiles==0) {

                if (check_img.equals("[IMG]")) {
                    // Open image

                    openThisForPath(render, (byte)0, render.imagepath, "image/*", render.sharerImageText, toOpen);
                    return;
                }

                if (check_img.equals("[SND]")) {
                    // Open sound

                    openThisForPath(render, (byte)1, render.multpath, "audio/*", render.sharerSoundText, toOpen);
                    return;
                }

                if (check_img.equals("[VDO]")) {
                    // Open video

                    openThisForPath(render, (byte)2, render.multpath, "video/*", render.sharerVideoText, toOpen);
                    return;
                }

                if (check_img.equals("[TXT]")) {
                    // Open text

                    openThisTextForPath(render, true, render.sharerTextText, toOpen);
                    return;
                }

                if (check_http.equals("http://") || check_https.equals("https://")) {
                    // Open site

                    if (toOpen.contains("chat")) {
                        // Links containing "chat" go to one fixed browser package; if it is
                        // missing, the package is cleared so the system picks a handler. Other
                        // links start in a new task, and a link no app handles is ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toOpen));
                        intent.setPackage("com.android.chrome");
                        try {
                            render.context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Chrome browser presumably not installed so allow user to choose instead
                            intent.setPackage(null);
                            render.context.startActivity(intent);
                        }
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toOpen));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            render.context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can handle the link; ignore it
                        }
                    }
                    return;
                }

                if (check_web.equals("www.")) {
                    // Open site

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + toOpen));
                    render.context.startActivity(intent);
                    return;
                }

                openThisTextForPath(render, false, render.sharerTextText, toOpen);
                return;
            }else {
                if (check_http.equals("http://") || check_https.equals("https://")) {
                    // Open site

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toOpen));
                    render.context.startActivity(intent);
                    return;
                }

                if (check_web.equals("www.")) {
                    // Open site WWW

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + toOpen));
                    render.context.startActivity(intent);
                    return;
                }

                openThisTextForPath(render, false, render.sharerTextText, toOpen);
                return;
            }
        }

        // The share chooser leaves the app as well.
        render.main.blockexit = true;
        openThisTextForPath(render, false, render.sharerTextText, toOpen);

    }

    private static void openThisForPath(GLRenderer render, byte type, FilePathIn openFromPath, String mimetype, String title, String toOpen) {
        if (toOpen.charAt(5)=='m') {
            add_mmp(render, type, getNumber(6, toOpen));
            return;
        }

        String path_des = render.fm.getFilesDirTEMP("tempfile");
        switch (type) {
            case 0: // IMAGE
            {
                path_des += ".png";
            }break;
            case 1: // SOUND
            {
                path_des += ".wav";
            }break;
            case 2: // MOVIE
            {
                path_des += ".mp4";
            }break;
            case 3: // text
            {
                path_des += ".txt";
            }break;
        }

        // The loaded data must be written before wipe() clears the buffer.
        openFromPath.load((byte)0, getNumber(6, toOpen));
        render.fm.writeDirectmk(path_des, openFromPath.bm.data);
        openFromPath.bm.wipe();

        if (toOpen.charAt(5)=='v') view(render, mimetype, path_des);
        else if (toOpen.charAt(5)=='s') share(render, mimetype, title, path_des);
    }

    /**
     * Sound and video ids get an "s" or "v" prefix, images none; other types are ignored.
     */
    private static void add_mmp(GLRenderer render, byte type, String path) {
        switch (type) {
            case 0: // IMAGE
            {
                render.mmp.add_mmpi(path, false);
            }break;
            case 1: // SOUND
            {
                render.mmp.add_mmps("s" + path);
            }break;
            case 2: // MOVIE
            {
                render.mmp.add_mmpv("v" + path, false);
            }break;
        }

    }

    /**
     * For "[TXT]" the id starts at index 5 with no mode letter, and the loaded bytes, decoded with
     * the platform default charset, replace toOpen.
     */
    private static void openThisTextForPath(GLRenderer render, boolean getFromPath, String title, String toOpen) {
        if (getFromPath) {
            // Get from path to temp
            render.textpath.load((byte)0, getNumber(5, toOpen));
            // FOR SHARE
            toOpen = new String(render.textpath.bm.data);
            render.textpath.bm.wipe();
        }

        sharetext(render, title, toOpen);
    }

    private static void sharetext(GLRenderer render, String title, String toOpen) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, toOpen);
        render.context.startActivity(Intent.createChooser(intent, title));
    }

    private static void share(GLRenderer render, String mimetype, String title, String path_des) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimetype);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path_des));
        render.context.startActivity(Intent.createChooser(intent, title));
    }

    private static void view(GLRenderer render, String mimetype, String path_des) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path_des), mimetype);
        render.context.startActivity(intent);
    }


    /**
     * Collects the ASCII digits from index from up to the first non-digit. Example: getNumber(6,
     * "[SNDs42x") returns "42"; no digit there gives "".
     */
    private static String getNumber(int from, String tonumber) {
        String ret = "";

        for (int i=from; i<tonumber.length(); i++) {
            char c = tonumber.charAt(i);
            if (c>='0' && c<='9') ret += c;
            else break;
        }

        return ret;

    }

}
