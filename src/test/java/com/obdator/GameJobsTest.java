package com.obdator;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdator.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppHost {

    GameServer server;
    ServerEngineProcess sep;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(7658);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user with a confirmed account logs in on the login screen and reaches the game (screen 5). */
    GameServer.Account logIn(String email, String name) throws Exception {
        GameServer.Account a = account(email, name, 7);
        launch();
        frames(30);
        ok();
        typeInto((TextLineEdit) screen().objectst[0], email);
        typeInto((TextLineEdit) screen().objectst[1], a.password);
        tap((Button) screen().objectst[3]);
        for (int i = 0; i < 200 && screen().IDS != 5; i++) run(16);
        assertEquals(5, screen().IDS);
        sep = renderer.sep;
        run(1000);
        return a;
    }

    GameServer.Account account(String email, String name, int uid) {
        GameServer.Account a = new GameServer.Account();
        a.email = email;
        a.password = "secret123";
        a.name = name;
        a.cname = name;
        a.uid = uid;
        a.prof = server.editors.contains(email) ? 1 : 0;
        a.confirmed = true;
        server.accounts.put(email, a);
        return a;
    }

    /** Another player, logged in to the stand-in over UDP as a second client would. */
    GameServer.Account otherPlayer(String email, String name) throws Exception {
        GameServer.Account b = account(email, name, 8);
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] m = ("okL" + email + "#secret123ok").getBytes();
            s.send(new DatagramPacket(m, m.length, InetAddress.getByName(System.getProperty("obdator.server")), 7658));
            s.setSoTimeout(1000);
            s.receive(new DatagramPacket(new byte[1024], 1024));
        }
        return b;
    }

    /** Types a line into the chat field and taps ">". */
    void say(String text) throws Exception {
        typeInto((TextLineEdit) screen().objectst[7], text);
        tap((Button) screen().objectst[8]);
        run(500);
    }

    /** Opens the tab list ("+") and taps its entry i (7 "<", 8 ">"). */
    void tabs(int... entries) {
        tap((Button) screen().objectst[9]);
        for (int i : entries) tap(((MenuButton) screen().objectst[10]).button[i]);
    }

    void typeInto(TextLineEdit f, String text) {
        tap(f.edit.x, f.edit.y, f.edit.w, f.edit.h);
        frames(2);
        type(text);
        frames(2);
        tap(renderer.buttonCloseKeyboard);
    }

    ServerEngineProcess.View me() {
        return view(sep.myplayeruid);
    }

    ServerEngineProcess.View view(int uid) {
        for (ServerEngineProcess.View v : sep.views) if (v.uid == uid) return v;
        return null;
    }

    /** The tile id the client holds for a cell of quad (qx,qy): 0-119 floor, 120-179 floating. */
    String tile(int qx, int qy, int cell) {
        for (Quad q : sep.quads) if (q.qx == qx && q.qy == qy) return Quad.decompressData(q.helperror).split(" ")[3 + cell];
        return null;
    }

    boolean got(String data) {
        synchronized (server.received) {
            for (String r : server.received) if (r.length() > 18 && r.substring(16, r.length() - 2).startsWith(data)) return true;
        }
        return false;
    }

    @Test
    public void worldAndOwnPlayerComeFromTheServer() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        assertEquals(3, sep.views.size());
        assertEquals("Annie", me().n);
        assertEquals("20", me().tex);
        assertEquals(5, me().x);
        assertEquals(5, me().y);
        assertEquals(4, sep.quads.size());
        assertEquals("26", tile(0, 1, 5));
        assertEquals("27", tile(1, 0, 140));
        assertEquals("HP: 100/100.0", sep.thp.text);
        assertEquals("Gold: 100", sep.tgold.text);
        assertEquals(5f, sep.camx, 0.01f);
        assertEquals(5f, sep.camy, 0.01f);
    }

    @Test
    public void arrowsAndATapOnTheMapMoveThePlayer() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        hold((Button) screen().objectst[14], () -> got("K1"));
        run(600);
        assertTrue(a.x < 5);
        assertEquals(a.x, me().x);
        assertEquals(a.x, sep.camx, 0.01f);
        int x = a.x;
        tapMap(12, 6);
        run(500);
        assertTrue(got("U<61"));
        assertEquals(x + 2, a.x);
        assertEquals(a.x, me().x);
    }

    @Test
    public void chatInEachTabWithPagingAndAPrivateTab() throws Exception {
        logIn("ann@example.com", "Annie");
        otherPlayer("bob@example.com", "Bobby");
        say("hello all");
        assertTrue(got("HLocal#hello all"));
        assertTrue(sep.chats.get(0).data.startsWith("Annie: hello all\n"));
        tabs(1);
        say("selling");
        assertTrue(sep.chats.get(1).data.startsWith("Annie: selling\n"));
        tabs(8, 1);
        assertEquals(2, sep.currentTlp);
        say("how to");
        assertTrue(sep.chats.get(2).data.startsWith("Annie: how to\n"));
        tabs(3);
        say("gg");
        assertTrue(sep.chats.get(3).data.startsWith("Annie: gg\n"));
        tabs();
        typeInto((TextLineEdit) screen().objectst[12], "Bobby");
        tap((Button) screen().objectst[13]);
        assertEquals("Bobby", sep.chats.get(sep.currentTlp).title);
        say("hi bob");
        assertTrue(got("HBobby#hi bob"));
        assertTrue(sep.chats.get(4).data.startsWith("Annie: hi bob\n"));
    }

    /** A user's tap on one of the game's own buttons, then time for the stand-in's answer. */
    void act(Button b) throws Exception {
        tap(b);
        run(300);
    }

    @Test
    public void inventoryAndEquipmentActions() throws Exception {
        logIn("ann@example.com", "Annie");
        assertEquals("117", sep.boxitens.button[0].IDI);
        assertEquals("5", sep.boxitens.button[0].text);
        act(sep.boxitens.button[0]);
        assertEquals(1, sep.typeinmenui);
        act(sep.bi[5]);
        assertEquals("4", sep.boxitens.button[0].text);
        act(sep.boxitens.button[0]);
        act(sep.bi[4]);
        act(sep.bi[14]);
        assertEquals("2/4", sep.textQnt.text);
        act(sep.bi[15]);
        assertEquals(4, sep.typeinmenui);
        act(sep.bi[12]);
        assertEquals("2", sep.boxitens.button[0].text);
        assertEquals("117", sep.boxitens.button[4].IDI);
        assertEquals("2", sep.boxitens.button[4].text);
        act(sep.boxitens.button[2]);
        act(sep.bi[9]);
        assertEquals("108", sep.boxset.button[1].IDI);
        assertEquals("104", sep.boxitens.button[2].IDI);
        act(sep.boxset.button[1]);
        assertEquals("103", sep.boxset.button[1].IDI);
        assertEquals("108", sep.boxitens.button[2].IDI);
        act(sep.boxitens.button[1]);
        act(sep.bi[16]);
        assertEquals("Item 121 x3", renderer.alertline.texts.get(0).message);
        assertTrue(got("J7B") && got("J8B 2") && got("J9B 0") && got("J4D") && got("J3C") && got("JbC"));
    }

    /** Taps the alert line's button. */
    void ok() throws Exception {
        tap((Button) field(renderer.alertline, "button_pass"));
        run(300);
    }

    /** Holds a button down until this holds. */
    void hold(Button b, BooleanSupplier until) throws Exception {
        touch(MotionEvent.ACTION_DOWN, px(b.x + b.w / 2), py(b.y + b.h / 2));
        for (int i = 0; i < 150 && !until.getAsBoolean(); i++) run(16);
        touch(MotionEvent.ACTION_UP, px(b.x + b.w / 2), py(b.y + b.h / 2));
    }

    /** Taps the map at this cell of the 20 x 12 grid, 10 x 6 when zoomed out (the player is at its middle). */
    void tapMap(int col, int row) throws Exception {
        int s = sep.zoom ? 2 : 1;
        tap((col + .5f) / (10 * s) * renderer.width, (1 - (row + .5f) / (6 * s)) * renderer.height);
        run(500);
    }

    @Test
    public void groundBag() throws Exception {
        logIn("ann@example.com", "Annie");
        act(sep.boxitens.button[0]);
        act(sep.bi[1]);
        act(sep.bi[14]);
        act(sep.bi[15]);
        assertTrue(got("J2B 2"));
        assertEquals("3", sep.boxitens.button[0].text);
        assertEquals("117", sep.boxbags.button[0].IDI);
        act(sep.boxbags.button[0]);
        assertTrue(sep.chaomenu);
        act(sep.bi[6]);
        assertFalse(sep.mybagopenned);
        assertEquals("2", sep.boxitens.button[0].text);
        act(sep.bi[8]);
        assertTrue(sep.mybagopenned);
        assertEquals("3", sep.boxitens.button[0].text);
        act(sep.boxbags.button[0]);
        act(sep.bi[10]);
        assertEquals("5", sep.boxitens.button[0].text);
        assertNull(sep.boxbags);
        assertTrue(got("J1B") && got("J5B") && got("Jaa") && got("J6B"));
    }

    @Test
    public void npcShopAndBank() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        tapMap(8, 4);
        assertTrue(sep.isboxnpc);
        assertEquals(0, sep.typeboxnpc);
        assertEquals(900, sep.uidTarget);
        assertEquals("x1(10 x)", sep.boxnpc.button[0].text);
        act(sep.boxnpc.button[0]);
        assertEquals(90, sep.gold);
        assertEquals("6", sep.boxitens.button[0].text);
        act(sep.boxnpc.button[12]);
        assertFalse(sep.isboxnpc);
        tapMap(12, 4);
        assertEquals(1, sep.typeboxnpc);
        act(sep.menu3.button[2]);
        assertEquals(0, sep.gold);
        assertEquals("Bank: 90 gold, 0 kronus", renderer.alertline.texts.get(0).message);
        ok();
        act(sep.menu3.button[0]);
        assertEquals(90, sep.gold);
        assertEquals(0, a.bankGold);
        ok();
        hold((Button) screen().objectst[14], () -> got("K1"));
        run(300);
        assertFalse(sep.isboxnpc);
    }

    @Test
    public void zoomDirectAndFollowButtons() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        GameServer.Account b = otherPlayer("bob@example.com", "Bobby");
        b.x = 9;
        run(300);
        tapMap(14, 6);
        assertEquals(8, sep.uidTarget);
        act(sep.buttonFollow);
        assertEquals(1, sep.follow);
        run(1000);
        assertEquals(8, me().x);
        assertTrue(view(8).hp < 100);
        act(sep.buttonDirect);
        assertEquals(0, sep.direct);
        int hp = b.hp;
        run(1500);
        assertEquals(hp, b.hp);
        act(sep.buttonZoom);
        assertFalse(sep.zoom);
        run(300);
        assertEquals(4, sep.views.size());
        tapMap(4, 1);
        assertEquals(901, sep.uidTarget);
        assertTrue(got("T1") && got("D0") && got("d0"));
    }

    @Test
    public void respawnPointsAreAskedForEveryTwoSeconds() throws Exception {
        logIn("ann@example.com", "Annie");
        run(2500);
        assertTrue(got("R"));
        assertEquals(2, sep.spawns.size());
        assertEquals(15 * sep.tilesize, sep.spawns.get(1).x, 0.01f);
        assertEquals(8 * sep.tilesize, sep.spawns.get(1).y, 0.01f);
    }

    @Test
    public void aNewCharacterIsAskedForItsName() throws Exception {
        logIn("ann@example.com", "(new)");
        assertEquals(1, activity.keyboard.openned);
        ((EditText) ((ViewGroup) activity.findViewById(R.id.editTextContainer)).getChildAt(0)).setText("");
        type("Annie");
        frames(2);
        tap(renderer.buttonCloseKeyboard);
        run(2000);
        assertTrue(got("HSET_NAME#Annie"));
        assertEquals("Annie", me().n);
        assertEquals(0, activity.keyboard.openned);
    }

    @Test
    public void mapEditorForAProfession() throws Exception {
        server.editors.add("ed@example.com");
        logIn("ed@example.com", "Edith");
        Files.write(new File(activity.getExternalFilesDir(null), "objects.txt").toPath(),
                "grass 0 0 25 0 0 0 0 0 0 0 0 0 0 0\nsand 0 0 26 0 0 0 0 0 0 0 0 0 0 0\nwater 0 0 27 0 0 0 0 0 0 0 0 0 0 0\n".getBytes());
        act((Button) screen().objectst[1]);
        act((Button) screen().objectst[1]);
        assertTrue(sep.editing);
        act((Button) screen().objectst[3]);
        act(((MenuButton) screen().objectst[4]).button[2]);
        assertEquals(2, sep.currentEditID);
        act((Button) screen().objectst[2]);
        assertEquals("erase", ((Button) screen().objectst[2]).text);
        tapMap(12, 6);
        assertTrue(got("E073 0"));
        assertEquals("0", tile(0, 0, 57));
        act((Button) screen().objectst[2]);
        assertEquals("add", ((Button) screen().objectst[2]).text);
        tapMap(12, 6);
        assertTrue(got("E073 2"));
        assertEquals("2", tile(0, 0, 57));
    }

    boolean playing(int media) {
        return renderer.medialist.get(media).isPlaying();
    }

    @Test
    public void hotkeysAssignedByALongPressUsePowers() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        assertEquals("Fishing(All)", sep.itensMenu[10]);
        hold(sep.boxhotkey.button[4], () -> sep.currentMenu == 1);
        act(sep.menu1.button[8]);
        assertEquals("Cave(All)", sep.menu1.button[1].text);
        act(sep.menu1.button[1]);
        assertEquals("a574", sep.boxhotkey.button[4].IDI);
        tap(sep.boxhotkey.button[4]);
        assertTrue(playing(sep.craftSound));
        run(500);
        assertTrue(got("K0JcK"));
        assertEquals(40, a.mp);
        assertEquals("a574", me().usedPower.recIDI);
        launch(); // a new start (pausing the game screen ends the process: MainActivity.onPause)
        assertEquals(9, renderer.sep.uidshotckey[4]);
    }

    @Test
    public void gameSoundsPlayOnTheirEvents() throws Exception {
        logIn("ann@example.com", "Annie");
        assertTrue(playing(sep.ambientSound));
        otherPlayer("bob@example.com", "Bobby").x = 6;
        run(300);
        tapMap(11, 6);
        for (int i = 0; i < 100 && !view(8).uc.startsWith("-"); i++) run(16);
        assertTrue(playing(sep.hitSound));
        tap(sep.boxhotkey.button[3]);
        for (int i = 0; i < 100 && !me().usedPower.recIDI.equals("a575"); i++) run(16);
        assertTrue(playing(sep.explosionSound));
    }

    float px(float gx) {
        return (gx - renderer.GLESScreenX) * renderer.width / renderer.GLESScreenSW;
    }

    float py(float gy) {
        return (renderer.GLESScreenH - gy) * renderer.height / renderer.GLESScreenSH;
    }
}
