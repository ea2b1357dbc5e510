/*
 * Checks the splash screen against the local AppDataServer. The splash image from the server must
 * appear, and a tap on it passes its link to MainActivity as "url". With no server, the intro must
 * still move on to MainActivity, without an image. Phone waits in real time for the intro to start
 * its next activity, and its eachTurn hook lets a test watch or tap ivIntro on every turn.
 */
package com.sellavio.cn001.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.sellavio.cn001.Phone;
import com.sellavio.cn001.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import appdata.AppDataServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void splashFromServerThenMainWithUpdatePrompt() throws Exception {
        HttpServer server = AppDataServer.start();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            ImageView ivIntro = intro.findViewById(R.id.iv_intro);
            // The one-element array lets the lambda write to it, and |= keeps it true once the
            // drawable has been seen on any turn, even if it goes away later.
            boolean[] shown = {false};
            Intent next = Phone.nextActivity(intro, 10000, () -> shown[0] |= ivIntro.getDrawable() != null);

            assertTrue(shown[0]);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertNull(next.getStringExtra("url"));
            assertTrue(intro.isFinishing());

            // The dialog here depends on the version fields the intro run left in IntroActivity's
            // statics, the same fields that MainActivityTest sets by hand.
            Robolectric.buildActivity(MainActivity.class, next).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tapOnSplashOpensItsLink() throws Exception {
        HttpServer server = AppDataServer.start();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            ImageView ivIntro = intro.findViewById(R.id.iv_intro);
            Intent next = Phone.nextActivity(intro, 10000, () -> {
                // The first turn with a drawable taps it, and later turns tap again until the next
                // activity is started.
                if (ivIntro.getDrawable() != null) {
                    ivIntro.performClick();
                }
            });

            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://shop.example/shop/event.php", next.getStringExtra("url"));
            assertTrue(intro.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverDownGoesOnWithoutSplash() throws Exception {
        // No server is started, so the intro's request fails; the shorter 5000 ms wait still
        // expects it to go on to MainActivity.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ImageView ivIntro = intro.findViewById(R.id.iv_intro);
        boolean[] shown = {false};
        Intent next = Phone.nextActivity(intro, 5000, () -> shown[0] |= ivIntro.getDrawable() != null);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(shown[0]);
    }
}
