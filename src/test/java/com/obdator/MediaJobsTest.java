/*
 * Exercises the "open with" path of marked alert words and the mini players it creates. openWith
 * injects a marked word into the alert line and taps through the renderer's global menu. Links,
 * text and some media words leave as Android intents, read from Robolectric's activity shadow,
 * while other media words open in-app players listed in renderer.mmp. The player tests then drive
 * each player's menu buttons, drag handle and seek bar, with px and py turning GL coordinates into
 * touch pixels.
 */
package com.obdator;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends AppHost {

    /** A marked word in an alert line, as the server sends it; the user taps it, "open with", then Next. */
    private Intent openWith(String word) throws Exception {
        // The word sits between the [code:M1] and [code:C0] markers, which make it the line's
        // first marked rectangle.
        renderer.alertline.add("open", "[code:M1]" + word + "[code:C0] ");
        frames(3);
        MarkRect m = ((TextLinePrint) field(renderer.alertline, "tlp")).markrect.get(0);
        tap(m.x, m.y, m.w, m.h);
        tap(renderer.mbGlobal.button[1]);
        next();
        run(400);
        // Returns null when no activity was started, as for words that open an in-app player.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * GL x is offset by GLESScreenX and scaled by width/GLESScreenSW. GL y grows upward, so it is
     * measured down from GLESScreenH.
     */
    private float px(float x) { return (x - renderer.GLESScreenX) * renderer.width / renderer.GLESScreenSW; }
    private float py(float y) { return (renderer.GLESScreenH - y) * renderer.height / renderer.GLESScreenSH; }

    /** Holds a button, drags to (x,y) in GL units and lets go there. */
    private void drag(Button b, float x, float y) {
        // Presses at the button's centre. Each step gets two frames so the renderer processes it
        // before the next event.
        touch(MotionEvent.ACTION_DOWN, px(b.x + b.w / 2), py(b.y + b.h / 2));
        frames(2);
        touch(MotionEvent.ACTION_MOVE, px(x), py(y));
        frames(2);
        touch(MotionEvent.ACTION_UP, px(x), py(y));
        frames(2);
    }

    /** Taps a player's seek bar at three quarters of its width. */
    private void seek(Object player) throws Exception {
        FillButtonW f = (FillButtonW) field(player, "fbw");
        // Taps a strip 0.01 wide centred at 75% of the bar. With a 1000 ms sound that seeks to 750
        // ms, and with a 2000 ms video to 1500 ms.
        tap((Float) field(f, "x") + f.w * 0.75f - 0.005f, (Float) field(f, "y"), 0.01f, f.h);
        run(300);
    }

    private MenuButton menu(Object player) throws Exception {
        return (MenuButton) field(player, "mbConf");
    }

    @Test
    public void openWithSendsLinksTextAndFilesToTheirIntentsOrAMiniPlayer() throws Exception {
        launchPastTerms();
        Intent i = openWith("https://example.com/a");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/a", i.getDataString());
        assertEquals("http://www.example.com", openWith("www.example.com").getDataString());
        // Plain text is wrapped in a chooser whose inner intent sends it as text/plain.
        Intent send = openWith("hello").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        i = openWith("[SND]v23");
        assertEquals("audio/*", i.getType());
        assertTrue(new File(i.getData().getPath()).length() > 44);
        send = openWith("[VDO]s29").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A video word is shared as a stream named tempfile.mp4.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getName().equals("tempfile.mp4"));
        send = openWith("[TXT]4").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("*0\n"));
        // An image word starts no activity and opens one mini player instead.
        assertNull(openWith("[IMG]m30"));
        assertEquals(1, renderer.mmp.size());
    }

    @Test
    public void imageViewerMovesGoesFullscreenMinimizesClosesAndHidesUnderAnAlert() throws Exception {
        launchPastTerms();
        openWith("[IMG]m30");
        MiniMultPlayerI p = ((Vector<MiniMultPlayerI>) field(renderer.mmp, "mmpi")).get(0);
        assertEquals(1, ((Image) field(p, "im")).loaded());
        renderer.alertline.add("x", "hi");
        frames(2);
        // An alert over the player hides it, and passing the alert with next() shows it again.
        assertTrue((Boolean) field(p, "hide"));
        next();
        assertFalse((Boolean) field(p, "hide"));
        drag(menu(p).button[0], 0.2f, 0.1f);
        // After dragging the handle, the menu's corner sits where the finger lifted, at (0.2,
        // 0.1).
        assertEquals(0.2f, menu(p).x, 0.001f);
        assertEquals(0.1f, menu(p).y, 0.001f);
        Image im = (Image) field(p, "im");
        tap(im.x, im.y, im.w, im.h);
        // Tapping the image switches to mode 1 and relabels button 0 with the minimize text.
        // Tapping that button returns to mode 0 at the position it had before.
        assertEquals(1, (byte) (Byte) field(p, "mode"));
        assertEquals(renderer.mmpMinimizeText, menu(p).button[0].text);
        tap(menu(p).button[0]);
        assertEquals(0, (byte) (Byte) field(p, "mode"));
        assertEquals(0.2f, menu(p).x, 0.001f);
        // Button 1 closes the image player and leaves no players.
        tap(menu(p).button[1]);
        run(500);
        assertEquals(0, renderer.mmp.size());
    }

    @Test
    public void soundPlayerLoadsPlaysPausesSeeksMovesAndCloses() throws Exception {
        launchPastTerms();
        openWith("[SND]m27");
        MiniMultPlayerS p = ((Vector<MiniMultPlayerS>) field(renderer.mmp, "mmps")).get(0);
        int idm = (Integer) field(p, "idm");
        Media m = renderer.medialist.get(idm);
        // The sound is loaded on open, and the player shows the renderer's background image.
        assertTrue(m.internMediaLoaded());
        assertEquals(renderer.backgroundMMPSound, ((Image) field(p, "im")).recIDI);
        // Button 0 toggles between play and pause.
        tap(menu(p).button[0]);
        assertTrue(m.isPlaying());
        tap(menu(p).button[0]);
        assertFalse(m.isPlaying());
        seek(p);
        assertEquals(750, m.getCurrentPosition(), 20);
        drag(menu(p).button[1], 0.2f, 0.1f);
        assertEquals(0.2f, menu(p).x, 0.001f);
        // For sound, button 1 is the drag handle and button 2 closes; closing also frees the Media
        // entry, so the list slot becomes null.
        tap(menu(p).button[2]);
        run(500);
        assertEquals(0, renderer.mmp.size());
        assertNull(renderer.medialist.get(idm));
    }

    @Test
    public void videoPlayerShowsItsViewPlaysSeeksMovesHidesGoesFullscreenAndCloses() throws Exception {
        launchPastTerms();
        openWith("[VDO]m29");
        MiniMultPlayerV p = ((Vector<MiniMultPlayerV>) field(renderer.mmp, "mmpv")).get(0);
        Media m = renderer.medialist.get((Integer) field(p, "idm"));
        View v = m.video.videoView;
        ViewGroup box = activity.findViewById(R.id.videoViewContainer);
        // The player's StretchVideoView must be attached to the video container.
        assertTrue(v instanceof StretchVideoView && box.indexOfChild(v) >= 0);
        // The shadow's duration is set so the seek has a length to scale: 75% of 2000 is 1500.
        shadowOf(m.video.videoView).setDuration(2000);
        tap(menu(p).button[0]);
        assertTrue(m.isPlaying());
        tap(menu(p).button[0]);
        assertFalse(m.isPlaying());
        seek(p);
        assertEquals(1500, m.getCurrentPosition(), 30);
        drag(menu(p).button[1], 0.2f, 0.1f);
        Image im = (Image) field(p, "im");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertTrue(box.indexOfChild(v) >= 0);
        // The view follows the dragged image. Its left margin is the image's left edge in pixels,
        // and its top margin comes from im.y + im.h, because GL y grows upward.
        assertEquals(px(im.x), lp.leftMargin, 1);
        assertEquals(py(im.y + im.h), lp.topMargin, 1);
        renderer.alertline.add("x", "hi");
        frames(2);
        // Under an alert the video is not kept on top, and passing the alert restores that.
        assertFalse(m.video.zotop);
        next();
        assertTrue(m.video.zotop);
        // Tapping the image makes the video fill the width, with no left margin and more than 90%
        // of the screen's width.
        tap(im.x, im.y, im.w, im.h);
        lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertEquals(0, lp.leftMargin);
        assertTrue(lp.width > renderer.width * 0.9f);
        m.setLooping(true);
        // With looping on, a completion callback must leave the video playing.
        shadowOf(m.video.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(m.isPlaying());
        tap(menu(p).button[2]);
        run(500);
        assertEquals(0, renderer.mmp.size());
        // Closing removes the view from its container.
        assertEquals(-1, box.indexOfChild(v));
    }

    @Test
    public void backStaysInTheAppAndPauseResumeReachThePlayingSound() throws Exception {
        launchPastTerms();
        // Back must neither finish the activity nor leave screen 0.
        activity.onBackPressed();
        frames(3);
        assertFalse(activity.isFinishing());
        assertEquals(0, screen().IDS);
        openWith("[SND]m27");
        Media m = renderer.medialist.get((Integer) field(((Vector<?>) field(renderer.mmp, "mmps")).get(0), "idm"));
        tap(menu(((Vector<?>) field(renderer.mmp, "mmps")).get(0)).button[0]);
        frames(5);
        int at = m.getCurrentPosition();
        // Pausing the activity must stop the playing sound.
        controller.pause();
        assertFalse(m.isPlaying());
        controller.resume();
        // One frame after resume the sound plays again, and its position is not earlier than
        // before the pause.
        frame();
        assertTrue(m.isPlaying());
        assertTrue(m.getCurrentPosition() >= at);
        String log = log();
        assertFalse(log, log.contains("rror"));
    }
}
