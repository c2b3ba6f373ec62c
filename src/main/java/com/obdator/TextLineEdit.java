/*
 * Wraps a TextLinePrint as an input field driven by the app's keyboard. Each update takes a
 * keyboard id. print opens the keyboard for that id when the field is tapped, and while the
 * keyboard reports the same id it copies new text in through confText and draws the close button.
 * text holds the raw value, while the field shows it between newlines, masked for password input.
 * The info string is drawn as a placeholder while text is empty.
 */
package com.obdator;

/**
 * 
 * TextLinePrint with KeyBoard + defaut text (write) and touch
 *
 */
public class TextLineEdit {



    public TextLinePrint edit;

    public GLRenderer render;

    private Text info;

    private int maxLength;
    private String sinfo = "";
    private int inputMethod;

    public String text = "";
    private int using_id;

    TextLineEdit(GLRenderer render) {
        this.render = render;
        edit = new TextLinePrint(render);
    }

    public void info(String sinfo) {
        this.sinfo = sinfo;
    }

    public void maxLenght(int max) {
        maxLength = max;
    }

    public void inputMethod(int inputMethod) {
        this.inputMethod = inputMethod;
    }

    public void background(String atlas) {
        edit.background(atlas);
    }

    /**
     * confText reads maxLength and inputMethod, so both must be set before text is given.
     */
    public void text(String text, float sizet, int cortext, byte alignposition) {
        edit.text(confText(text), sizet, cortext, alignposition);
    }

    public void limit(float x, float y, float w) {
        edit.limit(x, y, w);
    }

    /**
     * Sets up a field with no practical length limit, plain input, background "7", size 24 black
     * text, and a box at 10% and 60% of the screen, 80% wide.
     */
    public void fast(String text) {
        maxLenght(999999);
        inputMethod(render.main.INPUT_TEXT);

        background("7");

        text(text, 24.0f, 0xff000000, (byte)4);
        limit(render.percentPosX(10), render.percentPosY(60), render.percentSizeW(80));

        update();
    }

    /**
     * Each call takes a new keyboard id, so a keyboard opened under the old id no longer belongs
     * to this field. The info text sits a third of the field's height up from its y.
     */
    public void update() {
        edit.move(render.TEXT_MOVE_UP);
        edit.breakline(false, 3, true, 0);
        edit.velocity(0.5f);
        edit.no_mark_files = 1;
        edit.update();
        edit.maxViewW();

        using_id = render.main.keyboard.genKeyboardUsingID();
        if (sinfo.length()!=0) {
            if (info != null) info.close();
            info = new Text(render);
            info.fast(sinfo, render.defaultColorTextStyle, edit.sizet, edit.x, edit.y+edit.h/3, 0);
        }
    }

    public void updateText(String text) {
        edit.updateText(confText(text));
        edit.maxViewW();
    }

    public String getText() {
        return text;
    }

    /**
     * A tap opens the keyboard only when it is not already bound here. While bound, printStructure
     * draws under the button-down ambient colour, which updateAmbient then resets before
     * printMenuButton.
     */
    public void print() {
        if (edit.chkUp() && render.main.keyboard.getKeyboardUsingID()!=using_id) openInput();

        if (render.main.keyboard.getKeyboardUsingID()==using_id) {
            if (render.main.keyboard.newTextKeyboard()) {
                updateText(render.main.keyboard.textKeyboard());
            }

            render.buttonCloseKeyboard.print();

            if (render.buttonCloseKeyboard.chkUp()) closeInput();

            render.lightlist.ambientSimpleModifier2D(render.colorButtonDown[0], render.colorButtonDown[1], render.colorButtonDown[2], 1);
            edit.printStructure();
            render.lightlist.updateAmbient();
            edit.printMenuButton();

        }else edit.print();


        
        if (text.length()==0 && info!=null) info.print();
    }

    public void openInput() {
        render.main.keyboard.openKeyboard(using_id, inputMethod, maxLength, text);
    }

    public void closeInput() {
        render.main.keyboard.closeKeyboard();
    }

    byte block = 0;

    /**
     * Example: "abc" under a password method becomes a newline, Mult.passwordString(3), and a
     * newline, while text keeps "abc".
     */
    private String confText(String text) {
        if (text.length()>maxLength) text = Mult.cutString(0, maxLength, text);
        this.text = text;
        if (inputMethod==render.main.INPUT_TEXT_PASSWORD || inputMethod==render.main.INPUT_NUMBER_PASSWORD) text = "\n"+Mult.passwordString(text.length())+"\n";
        else text = "\n"+this.text+"\n";

        return text;
    }

    /**
     * While block is 1, down and motion events are ignored, but onTouchUp still reaches the field
     * and the button.
     */
    public boolean onTouchDown(byte ID, float wpos, float hpos) {
        if (block==1) return false;

        if (edit.onTouchDown(ID, wpos, hpos)) return true;


        if (render.main.keyboard.getKeyboardUsingID()==using_id) {
            if (render.buttonCloseKeyboard.onTouchDown(ID, wpos, hpos)) return true;
        }

        return false;
    }

    public void onTouchMotion(byte ID, float wpos, float hpos) {
        if (block==1) return;

        edit.onTouchMotion(ID, wpos, hpos);

    }



    public void onTouchUp(byte ID, float wpos, float hpos) {
        edit.onTouchUp(ID, wpos, hpos);

        if (render.main.keyboard.getKeyboardUsingID()==using_id) {
            render.buttonCloseKeyboard.onTouchUp(ID, wpos, hpos);
        }


    }






    /**
     * After this the object cannot be used, since edit is null.
     */
    public void close() {
        closeInput();
        edit.close();
        edit = null;

        if (info!=null) info.close();
        info = null;
    }






}
