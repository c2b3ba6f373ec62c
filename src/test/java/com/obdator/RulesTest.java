package com.obdator;

import com.obdator.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the UDP update framing, asset-id fallbacks, media pieces, markup, config.c. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHost {

    /**
     * Set only by the restart test; the other tests leave it null, which is why stop() checks for
     * null first.
     */
    GameServer server;
    /**
     * Stands in for the server at the obdator.server address on port 7658, the same port the
     * restart test gives GameServer, so only one of the two can be open at a time.
     */
    DatagramSocket udp;
    /**
     * Scripted answers to okA requests, handed out one per okA in order; an entry holding newlines
     * goes out as several datagrams answering one request.
     */
    final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * Written by the responder thread and read by the test thread, hence volatile; holds the full
     * text of the latest okA request.
     */
    volatile String lastA = "";

    /**
     * Closing udp makes the blocked receive throw, and the empty catch then ends the responder
     * thread.
     */
    @After
    public void stop() {
        if (server != null) server.stop();
        if (udp != null) udp.close();
    }

    /** A raw server on the loopback address logs this client in, then answers each okA with the next scripted reply. */
    void logInToScript() throws Exception {
        launchPastTerms();
        // The client's own UDP port; datagrams from any other port are ignored, so nothing else on
        // the address can take a scripted reply.
        int port = renderer.sep.socket.getLocalPort();
        udp = new DatagramSocket(new InetSocketAddress(System.getProperty("obdator.server"), 7658));
        new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    udp.receive(p);
                    // Anything that is neither a login nor an okA with a reply left in the queue
                    // gets the plain okSok.
                    String r = new String(b, 0, p.getLength(), UTF_8), a = "okSok";
                    if (p.getPort() != port) continue;
                    // Any login succeeds with a fixed 12-character token; okA requests then carry
                    // it at characters 3 to 14, so the echo is at index 15.
                    if (r.startsWith("okL")) a = "okLAUTHAUTHAUTHok";
                    if (r.startsWith("okA")) {
                        lastA = r;
                        // Once the queue is empty, okA requests fall back to okSok, so the client
                        // keeps polling without new updates.
                        if (!replies.isEmpty()) a = replies.poll();
                    }
                    // Lets one answer carry trailing junk or several fragments at once, as the
                    // second test does.
                    for (String d : a.split("\n")) {   // one datagram per line
                        byte[] o = d.getBytes(UTF_8);
                        udp.send(new DatagramPacket(o, o.length, p.getSocketAddress()));
                    }
                }
            } catch (Exception e) { }
        }).start();
        // The login must reach screen 5 before any scripted traffic matters; otherwise the assert
        // fails here rather than later in play.
        fill(0, "ann@x.io");
        fill(1, "secret99");
        press(3);
        assertEquals(5, screen().IDS);
    }

    /** An x/X datagram: the signed-byte sum of id and body (plus off, to spoil it), the id, the body. */
    static String frag(char type, char id, String body, int off) {
        // Sums UTF-8 bytes as Java signed bytes, the same way GameServer.game does. For example,
        // frag('x', 'b', "lo#w", 0) sums 98+108+111+35+119 = 471 and gives okx000471blo#wok. In
        // "örld ", the two bytes of ö count as -61 and -74.
        int sum = off;
        for (byte c : (id + body).getBytes(UTF_8)) sum += c;
        return "ok" + type + String.format("%06d", sum) + id + body + "ok";
    }

    /**
     * An empty queue only means the last reply was handed out, not handled, so 300 more are run
     * after it; the 200-step cap stops a client that never asks again from hanging the test.
     */
    void play(String... r) throws Exception {
        replies.addAll(Arrays.asList(r));
        for (int i = 0; i < 200 && !replies.isEmpty(); i++) run(16);
        run(300);
    }

    @Test
    public void onlyFragmentsWithTheRightSumAndANewIdAreJoinedAndTheFinalOneRuns() throws Exception {
        logInToScript();
        // Trace: the wrong-sum fragment is dropped and resent; "a -2 Hel" (id a) is kept; the
        // repeated id a and the earlier id a after b are both ignored; b and c complete "a -2
        // Hello#wörld ". The # shows as a space in the alert.
        play(frag('x', 'a', "a -2 Bad#", 1),     // wrong sum: dropped, the request is resent
                frag('x', 'a', "a -2 Hel", 0),
                frag('X', 'a', "XX ", 0),         // the same id again
                frag('x', 'b', "lo#w", 0),
                frag('X', 'a', "YY ", 0),         // the id before the current one
                frag('X', 'c', "örld ", 0));
        assertEquals("Hello wörld", renderer.alertline.texts.get(0).message);
        // A single alert proves the ignored duplicates added nothing.
        assertEquals(1, renderer.alertline.size());
        // Index 15 is the echo right after the 12-character token, so the client last acknowledged
        // fragment c.
        assertEquals('c', lastA.charAt(15));
    }

    @Test
    public void aBadDatagramAfterTheAnswerAndUpdatesPastTheFirstIdsAreKept() throws Exception {
        logInToScript();
        // The first answer adds a junk datagram after a complete X update. The second sends three
        // fragments in one answer with ids c, d and e, skipping b, which join into "a -2 Two#part
        // ".
        play(frag('X', 'a', "a -2 One ", 0) + "\nnot a packet",
                frag('x', 'c', "a -2 Tw", 0) + "\n" + frag('x', 'd', "o#pa", 0) + "\n" + frag('X', 'e', "rt ", 0));
        assertEquals("One", renderer.alertline.texts.get(0).message);
        // next() dismisses the first alert so that the second becomes entry 0.
        next();
        assertEquals("Two part", renderer.alertline.texts.get(0).message);
    }

    @Test
    public void idsPastTheImageAndTextFilesFallBackToSlotZeroAndNullText() throws Exception {
        logInToScript();
        // The W list gives button slots 5 and 6 an image id each, and the two a entries each raise
        // an alert. Per the asserts, the first of each pair resolves and the second falls back.
        play(frag('X', 'a', "W 2 5 2443 6 2444 a 283 a 284 ", 0));
        // field reads a private member by reflection; slot 0 of idi is the image index the button
        // draws.
        assertNotEquals(0, ((int[]) field(renderer.sep.boxbags.button[0], "idi"))[0]);
        assertEquals(0, ((int[]) field(renderer.sep.boxbags.button[1], "idi"))[0]);
        assertEquals("Too far away", renderer.alertline.texts.get(0).message);
        next();
        assertEquals("null_text", renderer.alertline.texts.get(0).message);
    }

    @Test
    public void mediaOverThePieceSizeIsWrittenPieceByPieceAsTheAsset() throws Exception {
        launch();
        // With limits this small, any media longer than 1000 bytes has to be read and written in
        // several pieces.
        renderer.maxSizePeaceToLoading = 1000;
        renderer.maxSizePeaceLoading = 1500;
        int m = renderer.medialist.add("27");
        // Waits up to 100 frames for loadedHere to turn nonzero; if it never does, the asserts
        // below fail.
        for (int i = 0; i < 100 && renderer.medialist.get(m).loadedHere == 0; i++) frame();
        Media media = renderer.medialist.get(m);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // The whole mult.pth asset is read so that entry 27 can be cut out at its recorded
        // position and size, then compared byte for byte with the written file.
        try (InputStream in = activity.getAssets().open("mult.pth")) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) all.write(b, 0, n);
        }
        int at = (int) renderer.multdata.getposition(27);
        assertArrayEquals(Arrays.copyOfRange(all.toByteArray(), at, at + renderer.multdata.getsize(27)), Files.readAllBytes(Paths.get(media.file)));
        assertEquals(1, media.loadedHere);
    }

    /** The runs (code, text) of a printed text, line breaks left out, then its first mark (id, text). */
    static String runs(TextLinePrint t) {
        // For each non-empty word, the run is characters 6 and 7 of its code string plus the word
        // in quotes. A word that held only a line break is skipped, so wrapping does not change
        // the result.
        String s = "";
        for (TLPPrintLine l : t.tsm.tplines) {
            for (int i = 0; i < l.words.size(); i++) {
                String w = l.words.get(i).replace("\n", "");
                if (!w.isEmpty()) s += l.codes.get(i).substring(6, 8) + "'" + w + "'";
            }
        }
        // Only the first mark is reported, so the text under test needs at least one mark.
        return s + " " + t.markrect.get(0).id + "'" + t.markrect.get(0).text + "'";
    }

    @Test
    public void colourAndMarkTagsSplitTheTextIntoRunsInTheAlertAndATextField() throws Exception {
        launchPastTerms();
        String text = "a [code:C2]red[code:C0] b [code:M2]x.org y[code:C0] z";
        // Text before any tag runs under C0. The space inside the M2 run stays part of the mark,
        // so the mark's text is "x.org y" and its id is 2.
        String want = "C0'a 'C2'red'C0' b 'M2'x.org y'C0' z' 2'x.org y'";
        renderer.alertline.add("m", text);
        frames(3);
        assertEquals(want, runs((TextLinePrint) field(renderer.alertline, "tlp")));
        // The same tagged text typed into the next screen's first field must split exactly as it
        // does in the alert.
        next();
        TextLineEdit email = (TextLineEdit) screen().objectst[0];
        tap(email.edit.x, email.edit.y, email.edit.w, email.edit.h);
        type(text);
        frames(3);
        assertEquals(want, runs(email.edit));
    }

    @Test
    public void aPendingConfirmationOrResetReopensItsScreenAfterARestart() throws Exception {
        server = new GameServer(7658);
        server.start();
        GameServer.Account a = new GameServer.Account();
        a.email = "ann@x.io"; a.password = "secret99"; a.name = a.cname = "Ann"; a.confirmed = true;
        server.accounts.put(a.email, a);
        launchPastTerms();
        run(1200);
        press(5);
        // Registering a new address leaves that account unconfirmed, so the app stops on screen 2.
        fillRegistration("bob@x.io", "secret99", "Bobby");
        press(6);
        assertEquals(2, screen().IDS);
        // After a relaunch, screen 2 and the pending data come back; the data is stored as email,
        // password and name joined by #.
        launch();
        run(1200);
        assertEquals(2, screen().IDS);
        assertEquals("bob@x.io#secret99#Bobby", renderer.sep.data_help_toConfirm);
        // These presses lead from confirmation to a reset request for the confirmed account, which
        // lands on screen 3.
        press(2);
        press(5);
        press(4);
        fill(0, "ann@x.io");
        press(1);
        assertEquals(3, screen().IDS);
        // After a relaunch, screen 3 returns together with the email it was opened for.
        launch();
        run(1200);
        assertEquals(3, screen().IDS);
        assertEquals("ann@x.io", renderer.sep.lastemail);
        press(4);
        // With nothing pending any more, a relaunch opens screen 0.
        launch();
        run(1200);
        assertEquals(0, screen().IDS);
    }

    /** Runs a call that must end within 10 s. */
    static <T> T within10s(Callable<T> call) throws Exception {
        // The daemon thread keeps a hung call from holding the JVM open, and get throws
        // TimeoutException after 10 s, which fails the test.
        return Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; })
                .submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void clocksMotionRecordsMenusAndCamerasKeepTheirStart() throws Exception {
        launch();
        Time t = new Time(true);
        // A paused clock does not advance, so the value just set is read back unchanged.
        t.pause();
        t.set(500);
        assertEquals(500, t.get());
        AutoGoto go = new AutoGoto(renderer);
        // With a 100000 duration, a copy taken right after the start is still at the from point,
        // within 0.01.
        go.intime(100000);
        go.from(new float[]{2, 3, 0});
        go.to(new float[]{4, 3, 0});
        assertArrayEquals(new float[]{2, 3, 0}, go.copy(new float[3], new float[3]), 0.01f);
        byte[] records = new byte[9];
        MapQuadCreator.modPaintQuadObj(records, new byte[9], (byte) 1, (byte) 0, (byte) 0, (byte) 2, (byte) 1, (byte) 1, 0);
        assertEquals(7, records[2]);
        MenuButton down = new MenuButton();
        // Three buttons of height 0.1 moving down give a menu 0.3 high whose y equals the last
        // button's y.
        down.create(renderer, new String[]{"a", "b", "c"}, -1, 0f, 0f, 0.2f, 0.1f, GLRenderer.BUTTON_MOVE_DOWN);
        assertEquals(down.button[2].y, down.y, 1e-5f);
        assertEquals(0.3f, down.h, 1e-5f);
        GLCam cam = new GLCam(renderer);
        cam.loadPerFrame((byte) 3);
        cam.view(0f, 0f, 0.5f, 0.5f);
        int captures = 0;
        for (int i = 0; i < 9; i++) {
            cam.print(renderer.cep.rbo());
            captures += cam.pf.getting_frames;
        }
        assertEquals(2, captures);
    }

    @Test
    public void bytesSurviveTheirRoundTripAndCutDataOrAClosedPortEndTheCall() throws Exception {
        launch();
        Player p = new Player();
        // 127, -1 and -100 check that the full signed range survives getdata and load.
        for (byte b : new byte[]{1, -100, 127, -1}) p.UIDs.add(b);
        Player back = new Player();
        back.load(p.getdata());
        assertEquals(p.UIDs, back.UIDs);
        // Cutting the compressed data in half must make decompress return null within 10 s rather
        // than throw or hang.
        byte[] packed = CompressionUtils.compress(renderer, new byte[4000], 4000, "");
        assertNull(within10s(() -> CompressionUtils.decompress(renderer, Arrays.copyOf(packed, packed.length / 2), "")));
        // Binding port 0 and closing it yields a port with no listener, so ping must answer false
        // in time.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        assertFalse(within10s(() -> Mult.ping(renderer, "127.0.0.1", closed.getLocalPort(), true)));
    }

    @Test
    public void fullListsGrowQueuesDropWhatCannotLoadAndReloadsStartOver() throws Exception {
        launch();
        HashSet<Integer> slots = new HashSet<>();
        // Seventy copies must land in seventy distinct slots, which means the list grows instead
        // of reusing or overwriting slots.
        for (int i = 0; i < 70; i++) slots.add(renderer.medialist.add_copy("27"));
        assertEquals(70, slots.size());
        // The private load queue is read by reflection. The multpacked record starting with 99 99
        // cannot load, yet the queue must still empty within 300 frames.
        List<?> load = (List<?>) field(renderer.objlist, "load");
        int packed = renderer.objlist.add_packed(true, renderer.pointlight, new float[3], null);
        assertNotEquals(0, packed);
        renderer.objlist.add_multpacked(false, new byte[]{99, 99, 0, 1, 0, 0, 0, 0}, new float[3], new int[]{1},
                new float[]{64, 8, renderer.sep.tilesize, 4}, new float[6], (byte) 0, null);
        for (int i = 0; i < 300 && !load.isEmpty(); i++) frame();
        assertTrue(load.isEmpty());
        TextLineRoll roll = new TextLineRoll(renderer);
        roll.fast("one\ntwo");
        // Twenty prints, then a second fast and twenty more, pass as long as nothing throws; the
        // test has no assert on the roll.
        for (int i = 0; i < 20; i++) roll.print();
        roll.fast("three");
        for (int i = 0; i < 20; i++) roll.print();
        // An out-of-range volume must not throw.
        new Sound(renderer).setVolume(500);
    }
}
