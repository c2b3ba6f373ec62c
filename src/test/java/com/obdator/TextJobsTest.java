/*
 * Robolectric tests of text interaction: tapping a field opens a native EditText whose typing is
 * mirrored into the drawn field, a tapped marked word opens the global menu whose copy button
 * fills the clipboard, and the alert line pages a long text over its backdrop. Drawn takes the
 * place of a renderer image so that draw calls can be counted. Each test compares counts before
 * and after to show that drawing starts or stops.
 */
package com.obdator;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextJobsTest extends AppHost {

    /** Stands in for an app image to count its draws, which only the GL driver would see. */
    static class Drawn extends Image {
        /**
         * Counts print calls in place of drawing anything; a count that stays the same across
         * frames means the image is no longer drawn.
         */
        int n;
        Drawn(GLRenderer r) { super(r); }
        @Override public void print() { n++; }
    }

    private void tapMark(TextLinePrint t) {
        MarkRect m = t.markrect.get(0);
        // When breakline is 0, the tap x is shifted by motionMarkX(); otherwise the mark's own x
        // is used. The two frames let the tap be processed before the caller checks.
        tap(m.x - (t.breakline == 0 ? t.motionMarkX() : 0), m.y, m.w, m.h);
        frames(2);
    }

    private String clip() {
        // Reads the text of item 0 of the primary clip, so it can only be called after a copy has
        // put something there.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tapOnFieldOpensKeyboardTypedTextShowsAndCloseButtonClosesIt() throws Exception {
        launchPastTerms();
        Drawn back = new Drawn(renderer);
        // Replacing the keyboard backdrop with a Drawn lets the test check that it is drawn while
        // the keyboard is open.
        renderer.cep.texback = back;
        TextLineEdit email = (TextLineEdit) screen().objectst[0];
        tap(email.edit.x, email.edit.y, email.edit.w, email.edit.h);
        ViewGroup box = activity.findViewById(R.id.editTextContainer);
        EditText et = (EditText) box.getChildAt(0);
        assertEquals(activity.INPUT_TEXT, et.getInputType());
        // The field's first filter must be a length filter capped at 80.
        assertEquals(80, ((InputFilter.LengthFilter) et.getFilters()[0]).getMax());
        type("me@example.com");
        frames(2);
        assertEquals("me@example.com", email.getText());
        // The drawn text carries a line break on each side of what getText returns.
        assertEquals("\nme@example.com\n", email.edit.text);
        assertTrue(back.n > 0);
        tap(renderer.buttonCloseKeyboard);
        // After closing, the count must stay fixed across three frames, showing the backdrop is
        // gone while the typed text is kept.
        int shown = back.n;
        frames(3);
        assertEquals(0, box.getChildCount());
        assertEquals(shown, back.n);
        assertEquals("me@example.com", email.getText());
    }

    @Test
    public void tapOnMarkedWordOpensMenuCopyPutsItOnClipboardReleaseElsewhereClosesIt() throws Exception {
        launchPastTerms();
        renderer.alertline.add("mark", "Visit [code:M1]www.example.com[code:C0] today");
        frames(3);
        TextLinePrint t = (TextLinePrint) field(renderer.alertline, "tlp");
        assertEquals("www.example.com", t.markrect.get(0).text);
        tapMark(t);
        // The menu is open, with copy first and open-with second.
        assertEquals(1, renderer.mbGlobal.loaded);
        assertArrayEquals(new String[]{renderer.copyText, renderer.openWithText},
                new String[]{renderer.mbGlobal.button[0].text, renderer.mbGlobal.button[1].text});
        tap(renderer.mbGlobal.button[0]);
        assertEquals("www.example.com", clip());
        // Gives the menu time to close after a copy.
        run(500);
        assertEquals(0, renderer.mbGlobal.loaded);
        tapMark(t);
        assertEquals(1, renderer.mbGlobal.loaded);
        // A release at 5% of the screen lands away from both the menu and the mark; it closes the
        // menu but must leave the alert showing.
        tap(renderer.percentPosX(5), renderer.percentPosY(5), 0.01f, 0.01f);
        run(500);
        assertEquals(0, renderer.mbGlobal.loaded);
        assertTrue(renderer.alertline.active());
        // The same in a text field
        next();
        TextLineEdit email = (TextLineEdit) screen().objectst[0];
        tap(email.edit.x, email.edit.y, email.edit.w, email.edit.h);
        type("a [code:M1]site.org[code:C0] b");
        frames(3);
        tapMark(email.edit);
        tap(renderer.mbGlobal.button[0]);
        assertEquals("site.org", clip());
    }

    @Test
    public void alertLinePagesLongTextsOverItsBackdropThenToastAndFpsShow() throws Exception {
        launchPastTerms();
        Drawn backdrop = new Drawn(renderer);
        // pbImage is private, so it is swapped through reflection.
        Field pb = GLRenderer.class.getDeclaredField("pbImage");
        pb.setAccessible(true);
        pb.set(renderer, backdrop);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 11; i++) b.append("line").append(i).append('\n');
        renderer.alertline.add("long", b.toString());
        renderer.alert.add("Zoom get on");
        frames(3);
        assertTrue(backdrop.n > 0);
        assertEquals(2, renderer.alertline.size());
        // The eleven lines leave two entries queued, with entry 0 holding the last three lines;
        // two next() calls then empty the line.
        assertEquals("line9\nline10\nline11\n", renderer.alertline.texts.get(0).message);
        next();
        assertEquals(1, renderer.alertline.size());
        next();
        assertFalse(renderer.alertline.active());
        // Once the alert line is gone, its backdrop must stop being drawn.
        run(1200);
        int shown = backdrop.n;
        frames(3);
        assertEquals(shown, backdrop.n);
        assertEquals("Zoom get on", renderer.alert.text.text);
        // The fps text must be a nonzero count followed by a time in ms.
        String fps = ((String[]) field(field(field(renderer.cep, "fpsLog"), "stlp_values"), "text"))[0];
        assertTrue(fps, fps.matches("[1-9][0-9]* / [0-9]+ms"));
        String log = log();
        // Searching for "rror" catches both "Error" and "error".
        assertFalse(log, log.contains("rror"));
    }
}
