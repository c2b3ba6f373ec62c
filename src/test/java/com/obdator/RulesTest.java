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
import java.util.concurrent.LinkedBlockingQueue;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The rules the jobs rest on: the UDP update framing, asset-id fallbacks, media pieces, markup, config.c. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHost {

    GameServer server;
    DatagramSocket udp;
    final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    volatile String lastA = "";

    @After
    public void stop() {
        if (server != null) server.stop();
        if (udp != null) udp.close();
    }

    /** A raw server on the loopback address logs this client in, then answers each okA with the next scripted reply. */
    void logInToScript() throws Exception {
        launchPastTerms();
        int port = renderer.sep.socket.getLocalPort();
        udp = new DatagramSocket(new InetSocketAddress(System.getProperty("obdator.server"), 7658));
        new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    udp.receive(p);
                    String r = new String(b, 0, p.getLength(), UTF_8), a = "okSok";
                    if (p.getPort() != port) continue;
                    if (r.startsWith("okL")) a = "okLAUTHAUTHAUTHok";
                    if (r.startsWith("okA")) {
                        lastA = r;
                        if (!replies.isEmpty()) a = replies.poll();
                    }
                    byte[] o = a.getBytes(UTF_8);
                    udp.send(new DatagramPacket(o, o.length, p.getSocketAddress()));
                }
            } catch (Exception e) { }
        }).start();
        fill(0, "ann@x.io");
        fill(1, "secret99");
        press(3);
        assertEquals(5, screen().IDS);
    }

    /** An x/X datagram: the signed-byte sum of id and body (plus off, to spoil it), the id, the body. */
    static String frag(char type, char id, String body, int off) {
        int sum = off;
        for (byte c : (id + body).getBytes(UTF_8)) sum += c;
        return "ok" + type + String.format("%06d", sum) + id + body + "ok";
    }

    void play(String... r) throws Exception {
        replies.addAll(Arrays.asList(r));
        for (int i = 0; i < 200 && !replies.isEmpty(); i++) run(16);
        run(300);
    }

    @Test
    public void onlyFragmentsWithTheRightSumAndANewIdAreJoinedAndTheFinalOneRuns() throws Exception {
        logInToScript();
        play(frag('x', 'a', "a -2 Bad#", 1),     // wrong sum: dropped, the request is resent
                frag('x', 'a', "a -2 Hel", 0),
                frag('X', 'a', "XX ", 0),         // the same id again
                frag('x', 'b', "lo#w", 0),
                frag('X', 'a', "YY ", 0),         // the id before the current one
                frag('X', 'c', "örld ", 0));
        assertEquals("Hello wörld", renderer.alertline.texts.get(0).message);
        assertEquals(1, renderer.alertline.size());
        assertEquals('c', lastA.charAt(15));
    }

    @Test
    public void idsPastTheImageAndTextFilesFallBackToSlotZeroAndNullText() throws Exception {
        logInToScript();
        play(frag('X', 'a', "W 2 5 2443 6 2444 a 283 a 284 ", 0));
        assertNotEquals(0, ((int[]) field(renderer.sep.boxbags.button[0], "idi"))[0]);
        assertEquals(0, ((int[]) field(renderer.sep.boxbags.button[1], "idi"))[0]);
        assertEquals("Too far away", renderer.alertline.texts.get(0).message);
        next();
        assertEquals("null_text", renderer.alertline.texts.get(0).message);
    }

    @Test
    public void mediaOverThePieceSizeIsWrittenPieceByPieceAsTheAsset() throws Exception {
        launch();
        renderer.maxSizePeaceToLoading = 1000;
        renderer.maxSizePeaceLoading = 1500;
        int m = renderer.medialist.add("27");
        for (int i = 0; i < 100 && renderer.medialist.get(m).loadedHere == 0; i++) frame();
        Media media = renderer.medialist.get(m);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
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
        String s = "";
        for (TLPPrintLine l : t.tsm.tplines) {
            for (int i = 0; i < l.words.size(); i++) {
                String w = l.words.get(i).replace("\n", "");
                if (!w.isEmpty()) s += l.codes.get(i).substring(6, 8) + "'" + w + "'";
            }
        }
        return s + " " + t.markrect.get(0).id + "'" + t.markrect.get(0).text + "'";
    }

    @Test
    public void colourAndMarkTagsSplitTheTextIntoRunsInTheAlertAndATextField() throws Exception {
        launchPastTerms();
        String text = "a [code:C2]red[code:C0] b [code:M2]x.org y[code:C0] z";
        String want = "C0'a 'C2'red'C0' b 'M2'x.org y'C0' z' 2'x.org y'";
        renderer.alertline.add("m", text);
        frames(3);
        assertEquals(want, runs((TextLinePrint) field(renderer.alertline, "tlp")));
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
        fillRegistration("bob@x.io", "secret99", "Bobby");
        press(6);
        assertEquals(2, screen().IDS);
        launch();
        run(1200);
        assertEquals(2, screen().IDS);
        assertEquals("bob@x.io#secret99#Bobby", renderer.sep.data_help_toConfirm);
        press(2);
        press(5);
        press(4);
        fill(0, "ann@x.io");
        press(1);
        assertEquals(3, screen().IDS);
        launch();
        run(1200);
        assertEquals(3, screen().IDS);
        assertEquals("ann@x.io", renderer.sep.lastemail);
        press(4);
        launch();
        run(1200);
        assertEquals(0, screen().IDS);
    }
}
