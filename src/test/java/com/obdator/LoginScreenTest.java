/*
 * Checks the first screens of a fresh launch. Screen 0 must show its email and password fields,
 * the Remember me and Login buttons and the Google sign-in button, with no error text in the log.
 * A first run must show the terms alert, and the button at slot 8 must raise its own alert.
 */
package com.obdator;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppHost {

    @Test
    public void appRunsToItsLoginScreen() throws Exception {
        launch();
        log();
        run(1500);
        assertEquals(0, screen().IDS);
        assertEquals("Email", field(screen().objectst[0], "sinfo"));
        assertEquals("Password", field(screen().objectst[1], "sinfo"));
        assertEquals("Remember me", ((Button) screen().objectst[2]).text);
        assertEquals("Login", ((Button) screen().objectst[3]).text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnGoogleLogin).getVisibility());
        String log = log();
        // contains("rror") catches both "Error" and "error".
        assertFalse(log, log.contains("rror"));
    }

    @Test
    public void firstRunShowsTheTermsThenTheBackgroundButtonShowsItsAlert() throws Exception {
        launch();
        frames(30);
        assertEquals("terms", renderer.alertline.actual_id());
        tap((Button) field(renderer.alertline, "button_pass"));
        frames(30);
        assertFalse(renderer.alertline.active());
        tap((Button) screen().objectst[8]);
        assertEquals("babab", renderer.alertline.actual_id());
        // The alert's text must equal entry 269 of the renderer's sml list.
        assertEquals(renderer.sml.get(269), renderer.alertline.texts.get(0).message);
    }
}
