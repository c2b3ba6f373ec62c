/*
 * Drives the game screen end to end. Each test registers accounts in a local GameServer on port
 * 7658, logs in through the real login widgets, and then taps, holds and slides over the client's
 * buttons and map. It checks both the client state in ServerEngineProcess (sep) and the messages
 * the server recorded. The server is started before each test and stopped after it. The helpers
 * build on each other: account registers a user, arrive and logIn take it to screen 5 and capture
 * sep, act and tapMap add waiting time for the server's answer, and got searches what the server
 * received.
 */
package com.obdator;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.obdator.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The in-game jobs (screen 5), driven on the client's own widgets against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppHost {

    /**
     * JUnit creates a new instance for every test method, so each test gets its own server with
     * empty accounts and received lists.
     */
    GameServer server = new GameServer(7658);
    /**
     * Set by arrive once screen 5 is up and null before that, so view, tile, slot and tapMap only
     * work after a login.
     */
    ServerEngineProcess sep;

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Puts a confirmed account with a fixed password straight into the server's table, keyed by
     * email, so a second call with the same email replaces the first. Profession 1 is granted only
     * if the email is already in server.editors, so editors must be added before this call.
     */
    GameServer.Account account(String email, String name, int uid) {
        GameServer.Account a = new GameServer.Account();
        a.email = email;
        a.password = "secret123";
        a.name = a.cname = name;
        a.uid = uid;
        a.prof = server.editors.contains(email) ? 1 : 0;
        a.confirmed = true;
        server.accounts.put(email, a);
        return a;
    }

    /** A user with a confirmed account logs in on the login screen and reaches the game (screen 5), under the admin line. */
    GameServer.Account arrive(String email, String name) throws Exception {
        // uid 7 is the id the tests later look up with view(7).
        GameServer.Account a = account(email, name, 7);
        launch();
        frames(30);
        // The first alert must be passed before the login fields take input. Slots 0, 1 and 3 of
        // the login screen are email, password and the Login button.
        ok();
        fill(0, email);
        fill(1, a.password);
        tap(b(3));
        awaitScreen(5);
        assertEquals(5, screen().IDS);
        // sep is read only after screen 5 is reached, and the following second lets the initial
        // world, views and inventory arrive.
        sep = renderer.sep;
        run(1000);
        return a;
    }

    GameServer.Account logIn(String email, String name) throws Exception {
        GameServer.Account a = arrive(email, name);
        // Clears the alert that arrive leaves up, so later taps reach the game's widgets instead
        // of it.
        dismissAlerts();
        return a;
    }

    /** Another player, logged in to the stand-in over UDP as a second client would be. */
    GameServer.Account otherPlayer(int x) throws Exception {
        // Bobby is uid 8 and starts at column x, which view(8) then reports once his login has
        // been answered.
        GameServer.Account b = account("bob@example.com", "Bobby", 8);
        b.x = x;
        otherDevice("okLbob@example.com#secret123ok");
        run(300);
        return b;
    }

    Button b(int slot) {
        return (Button) screen().objectst[slot];
    }

    /** A tap on one of the game's buttons, then time for the stand-in's answer. */
    void act(Button b) throws Exception {
        tap(b);
        run(300);
    }

    void ok() throws Exception {
        act((Button) field(renderer.alertline, "button_pass"));
    }

    void touchAt(int action, Button b) {
        // Touches the button's centre.
        touchAt(action, b.x + b.w / 2, b.y + b.h / 2);
    }

    void until(BooleanSupplier done) throws Exception {
        // Polls in 16 ms steps, at most 150 of them (about 2.4 s of run time), and returns quietly
        // on timeout, so the caller's asserts must catch a condition that never came true.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) run(16);
    }

    void hold(Button b, BooleanSupplier until) throws Exception {
        // The finger stays down until the condition holds or the poll runs out. For example,
        // hold(b(14), () -> got("K1")) keeps the arrow pressed until the server has seen that key.
        touchAt(MotionEvent.ACTION_DOWN, b);
        until(until);
        touchAt(MotionEvent.ACTION_UP, b);
    }

    /** Whether the player stays put for a second. */
    boolean stands(GameServer.Account a) throws Exception {
        // The first 300 ms let a move that was already sent settle before x is sampled.
        run(300);
        int x = a.x;
        run(1000);
        return x == a.x;
    }

    /** Taps the map at this cell of the 20 x 12 grid, 10 x 6 when zoomed out (the player is at its middle). */
    void tapMap(int col, int row) throws Exception {
        // Zoomed in (s 2) the grid is 20 x 12 and the player sits at cell (10,6). Cell (12,6) then
        // taps x = 12.5/20 of the width and y = (1 - 6.5/12) of the height, two tiles right of the
        // player. Rows count from the bottom of the screen because y is flipped.
        int s = sep.zoom ? 2 : 1;
        tap((col + .5f) / (10 * s) * renderer.width, (1 - (row + .5f) / (6 * s)) * renderer.height);
        run(500);
    }

    ServerEngineProcess.View view(int uid) {
        // Returns null when the client holds no view with that uid.
        for (ServerEngineProcess.View v : sep.views) if (v.uid == uid) return v;
        return null;
    }

    /** The tile id the client holds for a cell of quad (qx,qy): 0-119 floor, 120-179 floating. */
    String tile(int qx, int qy, int cell) {
        // The first three tokens of the decompressed quad data are skipped, so cell indexes start
        // at token 3. Returns null if the client holds no such quad.
        for (Quad q : sep.quads) if (q.qx == qx && q.qy == qy) return Quad.decompressData(q.helperror).split(" ")[3 + cell];
        return null;
    }

    /** Whether the stand-in received okA<auth><id><data...>ok. */
    boolean got(String data) {
        // Locks the server's list while scanning so it is not changed mid-iteration. The payload
        // is compared from character 16 on, so got("K1") matches any okA message whose data begins
        // with K1.
        synchronized (server.received) {
            for (String r : server.received) if (r.startsWith("okA") && r.startsWith(data, 16)) return true;
        }
        return false;
    }

    String slot(int i) {
        // Shows a slot as IDI, then "x", then its label, e.g. "117x5". A null label prints as
        // "null".
        return sep.boxitens.button[i].IDI + "x" + sep.boxitens.button[i].text;
    }

    boolean playing(int media) {
        return renderer.medialist.get(media).isPlaying();
    }

    @Test
    public void worldAndOwnPlayerComeFromTheServer() throws Exception {
        logIn("ann@example.com", "Annie");
        // Login alone yields three views, including the player's own uid 7 at tile (5,5), and the
        // camera starts on its x.
        assertEquals(3, sep.views.size());
        ServerEngineProcess.View me = view(7);
        assertEquals("Annie 20 5 5", me.n + " " + me.tex + " " + me.x + " " + me.y);
        assertEquals(4, sep.quads.size());
        assertEquals("26", tile(0, 1, 5));
        assertEquals("27", tile(1, 0, 140));
        assertEquals("HP: 100/100.0", sep.thp.text);
        assertEquals("Gold: 100", sep.tgold.text);
        assertEquals(5f, sep.camx, 0.01f);
    }

    @Test
    public void arrowsAndATapOnTheMapMoveThePlayer() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        // Button 14 walks left. It is held until the server has the K1 key, after which the
        // player's x is below the starting 5 and the camera follows it.
        hold(b(14), () -> got("K1"));
        run(600);
        int x = a.x;
        assertTrue(x < 5);
        assertEquals(x, view(7).x);
        assertEquals(x, sep.camx, 0.01f);
        // Zoomed in, cell (12,6) is two tiles right of the player, so both the server and the view
        // move x by 2.
        tapMap(12, 6);
        run(500);
        assertTrue(got("U<61"));
        assertEquals(x + 2, a.x);
        assertEquals(x + 2, view(7).x);
    }

    @Test
    public void aFingerSlidFromArrowToArrowStopsThePlayerWhereItLifts() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        touchAt(MotionEvent.ACTION_DOWN, b(14));
        until(() -> got("K1"));
        // Sliding onto button 15 without lifting must switch the key to K2, and lifting there
        // stops the walk.
        touchAt(MotionEvent.ACTION_MOVE, b(15));
        until(() -> got("K2"));
        touchAt(MotionEvent.ACTION_UP, b(15));
        assertTrue(stands(a));
        touchAt(MotionEvent.ACTION_DOWN, b(14));
        renderer.onTouchMotion((byte) 1, 0, 0);   // a second finger moves far from the arrows
        frames(2);
        // With a second finger moving elsewhere, the first finger's arrow must still count as
        // held.
        assertTrue(b(14).ismotion && b(14).chkDown());
        touchAt(MotionEvent.ACTION_UP, b(14));
    }

    @Test
    public void controlTypeZeroWalksWithTheJoystickAndLeavesNoArrowHeld() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        RatioControl rc = (RatioControl) screen().objectst[0];
        // Button 18 switches to control type zero, the joystick at slot 0, and the later act on it
        // toggles back.
        act(b(18));
        float y = rc.y + rc.h / 2, x = rc.x + rc.w * .05f;   // its left edge, over the hidden "<"
        // Pressed inside the joystick at 10% of its width, then slid to 5%, so the joystick and
        // not the hidden arrow beneath must take the finger.
        touchAt(MotionEvent.ACTION_DOWN, rc.x + rc.w * .1f, y);
        frames(2);
        touchAt(MotionEvent.ACTION_MOVE, x, y);
        until(() -> a.x < 4);
        // The knob image follows the joystick's mx.
        assertEquals(rc.mx, ((Image) field(rc, "mover")).x, 1e-4f);
        touchAt(MotionEvent.ACTION_UP, x, y);
        run(300);
        int left = a.x;
        act(b(18));
        // After toggling back no arrow may be left held, so the player keeps the x where the
        // finger lifted.
        assertTrue(stands(a));
        assertTrue(left < 5 && left == a.x);
    }

    @Test
    public void zoomDirectAndFollowButtons() throws Exception {
        logIn("ann@example.com", "Annie");
        GameServer.Account b = otherPlayer(9);
        // Bobby at x 9 is four tiles right of the player's x 5, which is cell 10 + 4 = 14 zoomed
        // in, so the tap targets uid 8.
        tapMap(14, 6);
        assertEquals(8, sep.uidTarget);
        // Follow walks the player up to x 8, next to the target, and the target's hp falls below
        // 100.
        act(sep.buttonFollow);
        run(1000);
        assertEquals(8, view(7).x);
        assertTrue(view(8).hp < 100);
        // After Direct the server's hp for Bobby stays the same over 1.5 s.
        act(sep.buttonDirect);
        int hp = b.hp;
        run(1500);
        assertEquals(hp, b.hp);
        // Zooming out shows one more view. With the camera at x 8 and s 1, cell (4,1) maps to tile
        // (4 - 5 + 8, 1 - 3 + 5) = (7,3), where uid 901 is.
        act(sep.buttonZoom);
        assertFalse(sep.zoom);
        assertEquals(4, sep.views.size());
        tapMap(4, 1);
        assertEquals(901, sep.uidTarget);
        assertTrue(got("T1") && got("D0") && got("d0"));
    }

    /** The pixel where the renderer's current 3D matrix puts a point, and its depth (-1..1 when in front of the eye). */
    float[] pixel(float x, float y, float z) throws Exception {
        float[] c = new float[4];
        Matrix.multiplyMV(c, 0, (float[]) field(renderer, "mMVPMatrix"), 0, new float[]{x, y, z, 1}, 0);
        // Divides by w for perspective, maps x from -1..1 to 0..width, and flips y, because
        // normalized y grows upward while screen pixels grow downward.
        return new float[]{(c[0] / c[3] + 1) / 2 * renderer.width, (1 - c[1] / c[3]) / 2 * renderer.height, c[2] / c[3]};
    }

    @Test
    public void spritesStandOverTheTilesOfTheTapGridInBothZoomStates() throws Exception {
        logIn("ann@example.com", "Annie");
        otherPlayer(8);
        // s 2 is the zoomed-in start (20 x 12 cells) and s 1 the zoomed-out 10 x 6; the zoom
        // button at the end of each pass switches between them.
        for (int s = 2; s > 0; s--) {
            float ts = sep.tilesize, cw = renderer.width / (10f * s), ch = renderer.height / (6f * s);
            for (int uid : new int[]{7, 8, 900}) {
                ServerEngineProcess.View v = view(uid);
                // The tile is projected with the matrix prepared at the origin and the sprite with
                // it prepared at the view's own tile, and both must land on the same pixel.
                sep.prepareMatrix(0f, 0f, sep.zoom ? 2 * ts : 0f);
                float[] tile = pixel((v.x + .5f) * ts, (v.y + .5f) * ts, 0);
                sep.prepareMatrix(v.x * ts, v.y * ts, sep.zoom ? 3 * ts : ts);
                float[] sprite = pixel(v.ml.x + v.ml.w / 2, v.ml.y + v.ml.h / 2, v.ml.z);
                // The expected cell is column v.x - 5 + 5s and row v.y - 5 + 3s counted from the
                // bottom. For example, the player at (5,5) with s 2 is column 10, row 6. Each
                // match allows a tenth of a cell.
                assertEquals((v.x - 5 + 5 * s + .5f) * cw, tile[0], cw / 10);
                assertEquals(renderer.height - (v.y - 5 + 3 * s + .5f) * ch, tile[1], ch / 10);
                assertEquals(tile[0], sprite[0], cw / 10);
                assertEquals(tile[1], sprite[1], ch / 10);
                assertTrue(Math.abs(tile[2]) < 1 && Math.abs(sprite[2]) < 1);
            }
            // Cell (5s-2, 3s-2) maps to tile (3,3) at either zoom, which must select uid 900.
            tapMap(5 * s - 2, 3 * s - 2);
            assertEquals(900, sep.uidTarget);
            act(sep.buttonZoom);
        }
    }

    @Test
    public void respawnPointsAreAskedForEveryTwoSeconds() throws Exception {
        logIn("ann@example.com", "Annie");
        // 2.5 s covers at least one request at the two-second interval. Spawn x is stored in world
        // units, so tile 15 is 15 * tilesize.
        run(2500);
        assertTrue(got("R"));
        assertEquals(2, sep.spawns.size());
        assertEquals(15 * sep.tilesize, sep.spawns.get(1).x, 0.01f);
    }

    /** Sends a line from the chat field; tabs first opens the tab list ("+") and taps these entries (8 is ">"). */
    void say(String text, int... tabs) throws Exception {
        // The list at slot 10 stays open while its entries are tapped. Field 7 holds the text and
        // button 8 sends it.
        if (tabs.length > 0) tap(b(9));
        for (int i : tabs) tap(((MenuButton) screen().objectst[10]).button[i]);
        fill(7, text);
        act(b(8));
        run(200);
    }

    @Test
    public void chatInEachTabWithPagingAndAPrivateTab() throws Exception {
        logIn("ann@example.com", "Annie");
        otherPlayer(5);
        // The four lines land in chats 0 to 3 in order; "how to" pages the tab list once before
        // picking entry 1, which the server records as the Help tab.
        say("hello all");
        say("selling", 1);
        say("how to", 8, 1);
        say("gg", 3);
        String[] lines = {"hello all", "selling", "how to", "gg"};
        for (int i = 0; i < 4; i++) assertTrue(sep.chats.get(i).data.startsWith("Annie: " + lines[i] + "\n"));
        // A name typed in field 12 and confirmed with button 13 opens a private tab, the fifth
        // chat, titled with that name; lines sent there reach the server addressed to Bobby.
        tap(b(9));
        fill(12, "Bobby");
        tap(b(13));
        say("hi bob");
        assertEquals("Bobby", sep.chats.get(4).title);
        assertTrue(sep.chats.get(4).data.startsWith("Annie: hi bob\n"));
        assertTrue(got("HLocal#hello all") && got("HHelp#how to") && got("HBobby#hi bob"));
        say("past", 8, 8, 8, 2);   // no chat at that slot: the tab stays
        // Polled for, because this send can arrive after say's own wait.
        until(() -> got("HBobby#past"));
        assertTrue(got("HBobby#past"));
    }

    @Test
    public void aNewCharacterIsAskedForItsName() throws Exception {
        logIn("ann@example.com", "(new)");
        assertEquals(1, activity.keyboard.openned);
        // Clears any preset text first. Closing the keyboard sends the name, and it comes back on
        // the player's own view.
        clear();
        type("Annie");
        frames(2);
        tap(renderer.buttonCloseKeyboard);
        run(2000);
        assertTrue(got("HSET_NAME#Annie"));
        assertEquals("Annie", view(7).n);
        assertEquals(0, activity.keyboard.openned);
    }

    @Test
    public void hotkeysAssignedByALongPressUsePowers() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        // A long press on hotkey 4 opens menu 1, and button 8 pages it once so that entry 1 is the
        // Cave(All) power.
        hold(sep.boxhotkey.button[4], () -> sep.currentMenu == 1);
        act(sep.menu1.button[8]);
        assertEquals("Cave(All)", sep.menu1.button[1].text);
        act(sep.menu1.button[1]);
        assertEquals("a574", sep.boxhotkey.button[4].IDI);
        // A short tap uses the assigned power: the craft sound starts at once, and after the
        // server's answer its mp is 40 and the player's view shows power a574.
        tap(sep.boxhotkey.button[4]);
        assertTrue(playing(sep.craftSound));
        run(500);
        assertTrue(got("K0JcK"));
        assertEquals(40, a.mp);
        assertEquals("a574", view(7).usedPower.recIDI);
        launch(); // a new start (pausing the game screen ends the process: MainActivity.onPause)
        // The assignment survives the fresh start, in uidshotckey of the new sep.
        assertEquals(9, renderer.sep.uidshotckey[4]);
    }

    @Test
    public void inventoryAndEquipmentActions() throws Exception {
        logIn("ann@example.com", "Annie");
        assertEquals("117x5", slot(0));
        act(sep.boxitens.button[0]);
        act(sep.bi[5]);
        // Action 5 on slot 0 lowers its count from 5 to 4.
        assertEquals("117x4", slot(0));
        act(sep.boxitens.button[0]);
        act(sep.bi[4]);
        act(sep.bi[14]);
        // Actions 4 and 14 set a quantity shown as 2/4; 15 and 12 then leave two stacks of 2, in
        // slot 0 and slot 4.
        assertEquals("2/4", sep.textQnt.text);
        act(sep.bi[15]);
        act(sep.bi[12]);
        assertEquals("117x2", slot(0));
        assertEquals("117x2", slot(4));
        // Action 9 on slot 2 puts item 108 in equipment slot 1, and slot 2 then shows 104. Tapping
        // that equipment slot brings 108 back to slot 2 and leaves 103 equipped.
        act(sep.boxitens.button[2]);
        act(sep.bi[9]);
        assertEquals("108", sep.boxset.button[1].IDI);
        assertEquals("104xnull", slot(2));
        act(sep.boxset.button[1]);
        assertEquals("103", sep.boxset.button[1].IDI);
        assertEquals("108x1", slot(2));
        act(sep.boxitens.button[1]);
        // Action 16 on slot 1 reports the item and its count in an alert.
        act(sep.bi[16]);
        assertEquals("Item 121 x3", renderer.alertline.texts.get(0).message);
        assertTrue(got("J7B") && got("J8B 2") && got("J9B 0") && got("J4D") && got("J3C") && got("JbC"));
    }

    @Test
    public void groundBag() throws Exception {
        logIn("ann@example.com", "Annie");
        act(sep.boxitens.button[0]);
        // Actions 1, 14 and 15 move part of slot 0's stack into a bag on the ground, listed in
        // boxbags.
        act(sep.bi[1]);
        act(sep.bi[14]);
        act(sep.bi[15]);
        assertEquals("117x3", slot(0));
        assertEquals("117", sep.boxbags.button[0].IDI);
        act(sep.boxbags.button[0]);
        act(sep.bi[6]);
        assertFalse(sep.mybagopenned);
        assertEquals("117x2", slot(0));
        act(sep.bi[8]);
        assertTrue(sep.mybagopenned);
        act(sep.boxbags.button[0]);
        // Action 10 brings the whole stack back to slot 0 (117x5), and the emptied bag's box is
        // removed, leaving boxbags null.
        act(sep.bi[10]);
        assertEquals("117x5", slot(0));
        assertNull(sep.boxbags);
        assertTrue(got("J2B 2") && got("J1B") && got("J5B") && got("Jaa") && got("J6B"));
    }

    @Test
    public void anItemMovedIntoTheChestAndBack() throws Exception {
        logIn("ann@example.com", "Annie");
        act(sep.boxitens.button[1]);
        act(sep.bi[4]);
        act(sep.bi[15]);
        // With the chest open (iscofre), action 17 stores an item and closes the player's own bag
        // view. The three slots then read as asserted.
        assertTrue(sep.iscofre);
        act(sep.bi[17]);
        assertFalse(sep.mybagopenned);
        assertEquals("118x2 110x1 121x1", slot(0) + " " + slot(1) + " " + slot(2));
        act(sep.boxitens.button[2]);
        act(sep.bi[4]);
        act(sep.bi[12]);
        assertEquals("104xnull", slot(2));
        // Action 8 takes an item back, and slot 1 ends with 121x3.
        act(sep.bi[8]);
        assertEquals("121x3", slot(1));
        assertTrue(got("J8C 1") && got("J9C 1") && got("J8D 1") && got("J9D 0"));
    }

    @Test
    public void kronusDepositedAndWithdrawnAtTheBank() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        // Cell (12,4) is tile (7,3), the bank. Button 4 of menu3 shows the kronus balance as 0,
        // and button 5 deposits 10, seen on both the client and the server account.
        tapMap(12, 4);
        act(sep.menu3.button[4]);
        assertEquals("Kronus: 0", sep.tkarson.text);
        ok();
        act(sep.menu3.button[5]);
        assertEquals("Kronus: 10", sep.tkarson.text);
        assertEquals(10, a.bankKronus);
    }

    @Test
    public void theAdminLineOpensEachMiniPlayer() throws Exception {
        arrive("ann@example.com", "Annie");
        // arrive leaves the admin alert up. Its line holds three marked words, and each one is
        // opened through entry 1 of the global menu.
        assertTrue(renderer.alertline.texts.get(0).message.startsWith("ADM: "));
        TextLinePrint line = (TextLinePrint) field(renderer.alertline, "tlp");
        for (int i = 0; i < 3; i++) {
            MarkRect m = line.markrect.get(i);
            tap(m.x, m.y, m.w, m.h);
            tap(renderer.mbGlobal.button[1]);
            run(400);
        }
        ok();
        // Exactly one player of each of the three kinds must exist, read reflectively from the
        // renderer's mmp.
        for (String player : new String[]{"mmpi", "mmps", "mmpv"}) assertEquals(1, ((Vector<?>) field(renderer.mmp, player)).size());
    }

    @Test
    public void npcShopAndBank() throws Exception {
        GameServer.Account a = logIn("ann@example.com", "Annie");
        // Cell (8,4) is tile (3,3), NPC 900. Its first shop entry sells one 117 for 10 gold, so
        // gold goes from 100 to 90 and slot 0 from 5 to 6.
        tapMap(8, 4);
        assertEquals(900, sep.uidTarget);
        assertEquals("x1(10 x)", sep.boxnpc.button[0].text);
        act(sep.boxnpc.button[0]);
        assertEquals(90, sep.gold);
        assertEquals("117x6", slot(0));
        // Button 12 closes the shop.
        act(sep.boxnpc.button[12]);
        assertFalse(sep.isboxnpc);
        tapMap(12, 4);
        // Tile (7,3) opens a box of type 1. Button 2 of menu3 deposits all 90 gold and button 0
        // withdraws it, so the server's bank gold is 0 again.
        assertEquals(1, sep.typeboxnpc);
        act(sep.menu3.button[2]);
        assertEquals(0, sep.gold);
        assertEquals("Bank: 90 gold, 0 kronus", renderer.alertline.texts.get(0).message);
        ok();
        act(sep.menu3.button[0]);
        assertEquals(90, sep.gold);
        assertEquals(0, a.bankGold);
        ok();
        // Walking away must not reopen the shop.
        hold(b(14), () -> got("K1"));
        run(300);
        assertFalse(sep.isboxnpc);
    }

    @Test
    public void mapEditorForAProfession() throws Exception {
        // Must come before logIn so that account() grants profession 1.
        server.editors.add("ed@example.com");
        logIn("ed@example.com", "Edith");
        push("stubs/server/com/obdator/server/objects.txt");
        act(b(1));
        act(b(1));
        act(b(3));
        MenuButton list = (MenuButton) screen().objectst[4];
        // Three pages forward bring water (id 27) to entry 6.
        for (int page = 0; page < 3; page++) act(list.button[8]);
        assertEquals("water (27)", list.button[6].text);
        act(list.button[6]);
        assertEquals(27, sep.currentEditID);
        // Button 2 switches between erase and add. Each tap on cell (12,6) rewrites cell 57 of
        // quad (0,0), first to 0 and then to 27.
        act(b(2));
        assertEquals("erase", b(2).text);
        tapMap(12, 6);
        assertEquals("0", tile(0, 0, 57));
        act(b(2));
        assertEquals("add", b(2).text);
        tapMap(12, 6);
        assertEquals("27", tile(0, 0, 57));
        assertTrue(got("E073 0") && got("E073 27"));
    }

    @Test
    public void gameSoundsPlayOnTheirEvents() throws Exception {
        logIn("ann@example.com", "Annie");
        assertTrue(playing(sep.ambientSound));
        // Bobby at x 6 is one tile right of the player, cell 11 zoomed in. Each loop waits up to
        // 100 steps of 16 ms, first for his view's uc text to begin with "-" and then for power
        // a575 on the player, before checking the sound.
        otherPlayer(6);
        tapMap(11, 6);
        for (int i = 0; i < 100 && !view(8).uc.startsWith("-"); i++) run(16);
        assertTrue(playing(sep.hitSound));
        tap(sep.boxhotkey.button[3]);
        for (int i = 0; i < 100 && !view(7).usedPower.recIDI.equals("a575"); i++) run(16);
        assertTrue(playing(sep.explosionSound));
    }
}
