package com.obdator;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host that runs the app: Robolectric plays the device. It launches the real MainActivity,
 * does the part that GLSurfaceView's GL thread cannot do here (onSurfaceCreated, onSurfaceChanged,
 * then onDrawFrame each frame, on the main looper; Robolectric's GLES20 shadow stands in for the
 * GL driver) and hands a user's input to the activity. Tests drive the app through it too.
 */
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppHost {

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public GLRenderer renderer;
    private long logRead;

    /** Starts the activity and runs frames until the renderer reports loaded (or 300 frames). */
    public void launch() throws Exception {
        // Defaults to loopback, where the tests' GameServer listens. A -Dobdator.server value
        // wins.
        if (System.getProperty("obdator.server") == null) System.setProperty("obdator.server", "127.0.0.1");
        // The device reports OpenGL ES 2.0, as the manifest requires.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits: 0x20000 is 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        // Robolectric's media player plays any file it is handed, for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        renderer = (GLRenderer) field(activity, "mGLRenderer");
        // The renderer ignores both arguments, so null is enough.
        renderer.onSurfaceCreated(null, null);
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        renderer.onSurfaceChanged(null, m.widthPixels, m.heightPixels);
        // Capped so a failed load cannot hang the test. loaded stays 0 while main.keyboard is
        // null.
        for (int i = 0; i < 300 && renderer.loaded != 1; i++) frame();
    }

    /** launch(), then the user dismisses the first-run terms alert with its Next button. */
    public void launchPastTerms() throws Exception {
        launch();
        frames(30);
        next();
        frames(30);
    }

    /** Taps the Next button of the alert line. */
    public void next() throws Exception {
        tap((Button) field(renderer.alertline, "button_pass"));
    }

    /** The user taps Next until no alert is left. */
    public void dismissAlerts() throws Exception {
        // At most 5 alerts, each given 500 ms to fade.
        for (int i = 0; i < 5 && renderer.alertline.active(); i++) {
            next();
            run(500);
        }
    }

    /** Ends the app's network as its process would end, so it sends nothing into the next test. */
    @After
    public void end() {
        if (renderer != null && renderer.sep != null) renderer.sep.closeclient();
    }

    /** One frame: the renderer draws, then 16 ms pass on the main looper. */
    public void frame() {
        renderer.onDrawFrame(null);
        // Advances the looper clock by 16 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Runs frames, at about 60 a second, for this many milliseconds of real time (the app's timers use it). */
    public void run(long millis) throws InterruptedException {
        // The frame count depends on machine speed; only the elapsed real time is fixed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(16)) frame();
    }

    /** A touch at a pixel: action is MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP. */
    public void touch(int action, float px, float py) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, px, py, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    public void tap(float px, float py) {
        touch(MotionEvent.ACTION_DOWN, px, py);
        // Two frames between down and up, so the press is seen across whole frames.
        frames(2);
        touch(MotionEvent.ACTION_UP, px, py);
        frames(2);
    }

    /** One touch event at a point in the renderer's GL units. */
    public void touchAt(int action, float x, float y) {
        // Inverse of GLRenderer's touch conversion: (0,0) on 1280x720 goes to pixel (640,360).
        touch(action, (x - renderer.GLESScreenX) * renderer.width / renderer.GLESScreenSW,
                (renderer.GLESScreenH - y) * renderer.height / renderer.GLESScreenSH);
    }

    /** Taps the middle of a rectangle given in the renderer's GL units. */
    public void tap(float x, float y, float w, float h) {
        touchAt(MotionEvent.ACTION_DOWN, x + w / 2, y + h / 2);
        frames(2);
        touchAt(MotionEvent.ACTION_UP, x + w / 2, y + h / 2);
        frames(2);
    }

    public void tap(Button b) {
        tap(b.x, b.y, b.w, b.h);
    }

    /** The user taps a text field, types into the keyboard and closes it with its button. */
    public void fill(TextLineEdit f, String text) {
        // The tap opens the keyboard. Closing it with buttonCloseKeyboard hands the text back to
        // the field.
        tap(f.edit.x, f.edit.y, f.edit.w, f.edit.h);
        type(text);
        frames(2);
        tap(renderer.buttonCloseKeyboard);
    }

    public void fill(int slot, String text) {
        fill((TextLineEdit) screen().objectst[slot], text);
    }

    /** On the register screen the user fills email, password twice, name and the code it reads off the screen. */
    public void fillRegistration(String email, String password, String name) {
        fill(0, email);
        fill(1, password);
        fill(2, password);
        fill(3, name);
        // The code is read off the screen's second visible object.
        fill(4, ((Text) screen().objectsv[1]).text);
    }

    /** Taps a button of the top screen, then lets 1.2 s pass for its answer and fade. */
    public void press(int slot) throws Exception {
        tap((Button) screen().objectst[slot]);
        run(1200);
    }

    /** Runs frames until the screen with this CSPCreator id is on top, for up to 4 s of real time. */
    public void awaitScreen(int id) throws InterruptedException {
        // 250 runs of 16 ms make about 4 s. It returns silently on timeout, so callers assert the
        // screen.
        for (int i = 0; i < 250 && screen().IDS != id; i++) run(16);
    }

    /** The screen on top (the one that gets touches). */
    public ClientScreenProcess screen() {
        // The last entry of csp is the top screen.
        return renderer.cep.csp.get(renderer.cep.csp.size() - 1);
    }

    /** A private field of the app's own objects, for what a user sees but no member hands out. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException otherwise.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The open keyboard's EditText. */
    public EditText keyboardText() {
        ViewGroup box = activity.findViewById(R.id.editTextContainer);
        return (EditText) box.getChildAt(0);
    }

    /** Types into the keyboard's EditText, as the soft keyboard would. */
    public void type(String text) {
        keyboardText().append(text);
    }

    /** Empties the open keyboard's text, as deleting on a device does. */
    public void clear() {
        keyboardText().setText("");
    }

    /** Copies a file into the app's external files folder, as adb push does. */
    public void push(String file) throws Exception {
        File from = new File(file);
        Files.copy(from.toPath(), new File(activity.getExternalFilesDir(null), from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Another device sends these requests to the game server, each once the one before is answered. */
    public static void otherDevice(String... requests) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(1000);
            for (String m : requests) {
                // The length is taken in chars, so requests must be ASCII for it to equal the byte
                // count.
                s.send(new DatagramPacket(m.getBytes(), m.length(), InetAddress.getByName(System.getProperty("obdator.server")), 7658));
                // Waits for one reply per request. A SocketTimeoutException comes after 1 s
                // without one.
                s.receive(new DatagramPacket(new byte[1024], 1024));
            }
        }
    }

    /** Taps the Google button and answers the sign-in activity with this account. */
    public void signIn(String token, String email, String name) {
        activity.findViewById(R.id.btnGoogleLogin).performClick();
        // Null unless the click started an activity for result.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, account);
    }

    /** What the app wrote to its log file (Mult.print) since the last call. */
    public String log() throws Exception {
        File file = new File(activity.getExternalFilesDir("/"), "print error.txt");
        if (!file.exists()) return "";
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // A file shorter than the last offset was recreated, so it is read again from the
            // start.
            if (in.length() < logRead) logRead = 0;
            byte[] b = new byte[(int) (in.length() - logRead)];
            in.seek(logRead);
            in.readFully(b);
            logRead += b.length;
            return new String(b);
        }
    }

    /** Runs the app, reading input lines from standard input (or the file named by -Dinput). */
    @RunWith(RobolectricTestRunner.class)
    public static class Session extends AppHost {

        @Test
        public void run() throws Exception {
            LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
            String input = System.getProperty("input");
            BufferedReader reader = new BufferedReader(input == null || input.isEmpty()
                    ? new InputStreamReader(System.in) : new java.io.FileReader(input));
            // Input is read on its own thread so frames keep running while none arrives. Daemon so
            // it never keeps the JVM alive. "quit" is queued at end of input or on a read error.
            Thread t = new Thread(() -> {
                try {
                    for (String s; (s = reader.readLine()) != null; ) lines.put(s);
                } catch (Exception e) { }
                lines.add("quit");
            });
            t.setDaemon(true);
            t.start();
            launch();
            System.out.print(log());
            while (true) {
                // Non-blocking: with no input, one 16 ms frame runs.
                String line = lines.poll();
                if (line == null) {
                    run(16);
                } else {
                    try {
                        // Splits at the first run of spaces: the command, then the rest verbatim
                        // (which "type" uses whole).
                        if (!command(line.trim().split(" +", 2))) break;
                    } catch (Exception e) {
                        System.out.println("? " + line + ": " + e);
                    }
                }
                System.out.print(log());
            }
            controller.pause().stop().destroy();
        }

        private boolean command(String[] c) throws Exception {
            String[] a = c.length > 1 ? c[1].split(" ") : new String[0];
            switch (c[0]) {
                case "tap": tap(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
                case "down": touch(MotionEvent.ACTION_DOWN, Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
                case "move": touch(MotionEvent.ACTION_MOVE, Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
                case "up": touch(MotionEvent.ACTION_UP, Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
                case "type": type(c.length > 1 ? c[1] : ""); break;
                case "clear": clear(); break;
                case "push": push(c[1]); break;
                case "back": activity.onBackPressed(); break;
                // The argument counts 16 ms frames, not milliseconds.
                case "wait": run(Integer.parseInt(a[0]) * 16L); break;
                case "show":
                    System.out.println("screen " + screen().IDS + (renderer.alertline.active()
                            ? ", alert: " + renderer.alertline.texts.get(0).message : ""));
                    break;
                // signin takes the email and an optional name, which defaults to the email.
                case "signin": signIn("token-" + a[0], a[0], a.length > 1 ? a[1] : a[0]); break;
                case "quit": return false;
                case "": break;
                default: System.out.println("? " + String.join(" ", c));
            }
            return true;
        }
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        // Exit code 0 only when Session passed.
        System.exit(core.run(Session.class).wasSuccessful() ? 0 : 1);
    }
}
