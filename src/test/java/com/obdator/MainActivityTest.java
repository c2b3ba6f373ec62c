/*
 * Launches the activity once and checks that it builds the renderer, the keyboard, the frame
 * layout and a Google SignInButton, and that the renderer reports loaded as 1.
 */
package com.obdator;

import android.view.View;

import com.google.android.gms.common.SignInButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHost {

    @Test
    public void startCreatesRendererKeyboardFrameLayoutAndSignInButton() throws Exception {
        launch();
        assertNotNull(renderer);
        assertNotNull(activity.keyboard);
        assertNotNull(activity.frameLayout);
        assertTrue(activity.findViewById(R.id.btnGoogleLogin) instanceof SignInButton);
        assertEquals(1, renderer.loaded);
    }
}
