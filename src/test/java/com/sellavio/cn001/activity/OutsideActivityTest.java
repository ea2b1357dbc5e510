/*
 * Checks OutsideActivity, which MainActivity starts for codiwv=close links. For refreshclub it
 * loads the json form of the address. After the page finishes, it gets the page HTML through the
 * "Android" JavaScript interface and reads the JSON in the body. A result of ok opens a club
 * address built from the fields, and any other result shows a dialog whose OK closes the screen.
 * Any other link is handed to ACTION_VIEW at once.
 */
package com.sellavio.cn001.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.sellavio.cn001.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OutsideActivityTest {

    /** A codiwv=close link tapped in the shop, as MainActivity hands it to OutsideActivity. */
    private static OutsideActivity openFromShop(String link) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.wb);
        // The Intent is taken from MainActivity itself, so each test also covers the hand-off, and
        // the assert stops early if the link was routed elsewhere.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OutsideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OutsideActivity.class, intent).setup().get();
    }

    /** The page hands its HTML to the interface on a thread of its own, as a WebView's JavaBridge does. */
    private static void pageSays(OutsideActivity outside, String json) throws InterruptedException {
        WebView webView = outside.findViewById(R.id.wb_outside);
        // onPageFinished is played for the loaded address before the HTML arrives, the order a
        // real load would give.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        OutsideActivity.MyJavascriptInterface android = (OutsideActivity.MyJavascriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        // The JSON is the text of the body, wrapped as getHtml would receive it. join waits for
        // the call to end, and idling the main looper then runs whatever it posted.
        Thread bridge = new Thread(() -> android.getHtml("<head></head><body>" + json + "</body>"));
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshclubLoadsJsonAndOkOpensClub() throws Exception {
        OutsideActivity outside = openFromShop("http://shop.example/api/refreshclub?codiwv=close&type=html");
        WebView webView = outside.findViewById(R.id.wb_outside);
        // The type=html in the link is replaced by type=json before loading.
        assertEquals("http://shop.example/api/refreshclub?codiwv=close&type=json", shadowOf(webView).getLastLoadedUrl());

        pageSays(outside, "{\"result\":\"ok\",\"action\":\"login.php?from=shop\",\"user_id\":\"kim01\",\"name\":\"kim\","
                + "\"email\":\"kim@shop.example\",\"level\":\"2\",\"cellular\":\"01012345678\"}");
        Intent club = shadowOf(outside).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, club.getAction());
        assertEquals("http://club.example/login.php?from=shop&user_id=kim01&name=kim&email=kim%40shop.example&level=2&cellular=01012345678",
                club.getDataString());
    }

    @Test
    public void otherResultShowsDialogThatCloses() throws Exception {
        OutsideActivity outside = openFromShop("http://shop.example/api/refreshclub?codiwv=close&type=html");
        // Any result other than ok, here no_cellular, shows a dialog instead of opening anything.
        pageSays(outside, "{\"result\":\"no_cellular\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(outside.isFinishing());
    }

    @Test
    public void otherLinkOpensOutsideAndBackCloses() {
        OutsideActivity outside = openFromShop("https://partner.example/page?codiwv=close");
        // A codiwv=close link that isn't refreshclub goes straight to ACTION_VIEW, while
        // OutsideActivity stays open until its back button is pressed.
        Intent view = shadowOf(outside).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://partner.example/page?codiwv=close", view.getDataString());
        outside.findViewById(R.id.btn_outside_back).performClick();
        assertTrue(outside.isFinishing());

        // With checkActivities on, a scheme nothing can open must neither throw nor finish the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(openFromShop("partnerapp://pay?codiwv=close").isFinishing());
    }
}
