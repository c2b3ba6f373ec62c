/*
 * Robolectric tests of the account flows against a GameServer run in the test on port 7658. Each
 * test launches the app past the terms alert, fills fields and presses buttons by slot or signs in
 * with Google. It then checks the top screen's IDS, the alert text, the config file and what the
 * server stored or received.
 */
package com.obdator;

import com.obdator.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHost {

    GameServer server;

    @Before
    public void start() throws Exception {
        server = new GameServer(7658);
        server.start();
        launch();
        frames(30);
        // A fresh install shows the terms alert first; Next and 1.2 s dismiss it before each test.
        assertEquals("terms", renderer.alertline.actual_id());
        next();
        run(1200);
    }

    @After
    public void stop() {
        // Each test starts its own server on the same port, so this one must stop.
        server.stop();
    }

    String text(int slot) {
        return ((TextLineEdit) screen().objectst[slot]).getText();
    }

    /**
     * Slots 0 and 1 of the login screen hold email and password, slot 3 submits.
     */
    void login(String email, String pw) throws Exception {
        fill(0, email);
        fill(1, pw);
        press(3);
    }

    /**
     * Puts a confirmed account straight into the server's map, keyed by email, so a login needs no
     * registration.
     */
    void account(String email, String pw) {
        GameServer.Account a = new GameServer.Account();
        a.email = email; a.password = pw; a.name = a.cname = "Ann"; a.confirmed = true;
        server.accounts.put(email, a);
    }

    @Test
    public void loginWithAGoodAccountReachesTheGameScreen() throws Exception {
        account("ann@x.io", "secret99");
        login("ann@x.io", "secret99");
        awaitScreen(5);
        assertEquals(5, screen().IDS);
        assertEquals(server.accounts.get("ann@x.io").auth, renderer.sep.auth);
    }

    @Test
    public void badEmailOrShortPasswordShowsItsAlertAndSendsNothing() throws Exception {
        login("ann@x.io", "short");
        assertEquals(renderer.sml.get(209), renderer.alertline.texts.get(0).message);
        next();
        run(1200);
        login(" x", "555");
        assertEquals("ann@x.io x", text(0));
        assertEquals(renderer.sml.get(208), renderer.alertline.texts.get(0).message);
        assertEquals(0, screen().IDS);
        assertTrue(server.received.toString(), server.received.isEmpty());
    }

    @Test
    public void rememberToggleSavesConfig() throws Exception {
        File config = new File(activity.getExternalFilesDir(null), "config.c");
        // A fresh config starts with true; pressing slot 2 with both fields filled rewrites it
        // starting false N N. The second press comes before the relaunch, which must restore
        // password and server address into fields 1 and 6.
        assertTrue(new String(Files.readAllBytes(config.toPath())).startsWith("true "));
        fill(0, "ann@x.io");
        fill(1, "secret99");
        press(2);
        assertTrue(new String(Files.readAllBytes(config.toPath())).startsWith("false N N "));
        press(2);
        launch();
        assertEquals("secret99", text(1));
        assertEquals(renderer.sep.serverIP, text(6));
    }

    @Test
    public void registerConfirmThenLogin() throws Exception {
        press(5);
        assertEquals(1, screen().IDS);
        fillRegistration("bob@x.io", "secret99", "Bobby");
        press(6);
        assertEquals(2, screen().IDS);
        next();
        run(1200);
        // The confirmation code is read from the server's account record, not from anything the
        // app shows.
        fill(0, server.accounts.get("bob@x.io").code);
        press(1);
        assertEquals(0, screen().IDS);
        next();
        run(1200);
        assertEquals("bob@x.io", text(0));
        assertEquals("secret99", text(1));
        // Screen 0 comes back with email and password already filled, so pressing login is enough.
        press(3);
        awaitScreen(5);
        assertEquals(5, screen().IDS);
    }

    @Test
    public void recoverSetANewPasswordThenLoginWithIt() throws Exception {
        account("ann@x.io", "secret99");
        press(4);
        assertEquals(4, screen().IDS);
        fill(0, "ann@x.io");
        press(1);
        assertEquals(3, screen().IDS);
        next();
        run(1200);
        fill(0, server.accounts.get("ann@x.io").reset);
        fill(1, "newpass77");
        fill(2, "newpass77");
        press(3);
        assertEquals(0, screen().IDS);
        next();
        run(1200);
        assertEquals("newpass77", text(1));
        press(3);
        awaitScreen(5);
        assertEquals(5, screen().IDS);
        // The login request arrives as okL, email, #, password, ok.
        assertTrue(server.received.contains("okLann@x.io#newpass77ok"));
    }

    @Test
    public void googleSignInUploadsTheTokenAndReachesTheGameScreen() throws Exception {
        // Appending each length gives 0, 01, 012, ... up to 1300 characters; the loop below must
        // rebuild it from every okLGOO payload except the #ENDok one.
        String token = "";
        while (token.length() < 1300) token += token.length();
        signIn(token, "gil@x.io", "Gil");
        run(2500);
        awaitScreen(5);
        assertEquals(5, screen().IDS);
        assertEquals(server.accounts.get("gil@x.io").auth, renderer.sep.auth);
        String sent = "";
        for (String r : server.received) {
            // Each payload is the text after the first # minus the trailing ok, joined in the
            // order received.
            if (r.startsWith("okLGOO") && !r.endsWith("#ENDok")) sent += r.substring(r.indexOf('#') + 1, r.length() - 2);
        }
        assertEquals(token, sent);
    }

    @Test
    public void afterA226EndsAGoogleSessionAnEmailLoginStillGetsThrough() throws Exception {
        account("gil@x.io", "unused99");
        account("ann@x.io", "secret99");
        signIn("tk", "gil@x.io", "Gil");
        awaitScreen(5);
        run(1000);
        dismissAlerts();
        otherDevice("okLGOO___gil@x.io#tkok", "okLGOOgil@x.io#ENDok");  // the same Google account signs in elsewhere
        run(1500);
        // The app returns to screen 0 with alert 226, and a later email login must still get its
        // own auth.
        assertEquals(0, screen().IDS);
        assertEquals(renderer.sml.get(226), renderer.alertline.texts.get(0).message);
        dismissAlerts();
        login("ann@x.io", "secret99");
        awaitScreen(5);
        assertEquals(server.accounts.get("ann@x.io").auth, renderer.sep.auth);
    }

    @Test
    public void a226SendsALoggedInUserBackToLogin() throws Exception {
        account("ann@x.io", "secret99");
        login("ann@x.io", "secret99");
        awaitScreen(5);
        assertEquals(5, screen().IDS);
        run(1000);
        dismissAlerts();
        otherDevice("okLann@x.io#secret99ok");  // the same account logs in elsewhere
        run(1500);
        assertEquals(0, screen().IDS);
        assertEquals(renderer.sml.get(226), renderer.alertline.texts.get(0).message);
    }
}
