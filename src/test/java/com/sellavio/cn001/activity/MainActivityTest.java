/*
 * Drives MainActivity through Robolectric to check its update prompt, what the shop WebView loads,
 * the offline notice, how each kind of link is routed, and the back key. start builds the activity
 * with an optional "url" extra, and web returns the shadow of its R.id.wb WebView. Link taps are
 * played by calling the client's shouldOverrideUrlLoading and then reading the Intent the activity
 * started. IntroActivity's static version fields decide whether the update dialog appears, so they
 * must be reset after each test.
 */
package com.sellavio.cn001.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellavio.cn001.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The static field outlives each test's activities, and MarketVersion 0 keeps the update
     * dialog out of the tests that follow.
     */
    @After
    public void noUpdate() {
        IntroActivity.MarketVersion = 0;
    }

    private static MainActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null url leaves the extra out entirely, which differs from the literal string "null"
        // used below.
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wb));
    }

    @Test
    public void updatePromptOkOpensMarketAndClosesNoDismisses() {
        // AppVersion 100 below MarketVersion 101 makes MainActivity open the update dialog in
        // onCreate.
        IntroActivity.AppVersion = 100;
        IntroActivity.MarketVersion = 101;
        MainActivity activity = start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.sellavio.cn001", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // The version fields are still set, so a new activity shows its own dialog; No only
        // dismisses it and starts nothing.
        activity = start(null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shopScreenLoadsUrlOrHomeAndShowsSettingsOnlyOnMypage() {
        assertEquals("http://shop.example/shop/item.php?id=7", web(start("http://shop.example/shop/item.php?id=7")).getLastLoadedUrl());
        assertEquals("http://shop.example/", web(start("null")).getLastLoadedUrl());

        MainActivity activity = start("http://shop.example/shop/mypage.php");
        View setting = activity.findViewById(R.id.iv_setting);
        WebView webView = activity.findViewById(R.id.wb);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Playing onPageStarted and onPageFinished by hand needs no network; bar_main shows while
        // a page loads and is gone once it finishes.
        client.onPageStarted(webView, "http://shop.example/shop/mypage.php", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_main).getVisibility());
        client.onPageFinished(webView, "http://shop.example/shop/mypage.php");
        assertEquals(View.GONE, activity.findViewById(R.id.bar_main).getVisibility());
        // iv_setting shows only after a mypage.php page finishes, and finishing the home page
        // hides it again.
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        client.onPageFinished(webView, "http://shop.example/");
        assertEquals(View.GONE, setting.getVisibility());
    }

    @Test
    public void offlineShowsDisconnectedAndLoadsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tv_disconnected shows and nothing is loaded, so the WebView has
        // no last loaded url.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_disconnected).getVisibility());
        assertNull(web(activity).getLastLoadedUrl());
    }

    @Test
    public void linksAreRoutedByKind() {
        MainActivity activity = start(null);
        WebView webView = activity.findViewById(R.id.wb);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // tel: links return true and open the dialer on the same URI instead of loading in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        client.shouldOverrideUrlLoading(webView, "mailto:help@shop.example");
        // mailto: opens a chooser whose wrapped Intent carries the bare address, without the
        // mailto: prefix, in EXTRA_EMAIL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"help@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        client.shouldOverrideUrlLoading(webView, "http://partner.example/page?codiwv=open");
        Intent inside = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsideActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals("http://partner.example/page?codiwv=open", inside.getStringExtra("url"));

        // Addresses on shop.example load in this WebView and start no activity, while other
        // http(s) addresses go out through ACTION_VIEW.
        client.shouldOverrideUrlLoading(webView, "http://shop.example/shop/list.php");
        assertEquals("http://shop.example/shop/list.php", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        client.shouldOverrideUrlLoading(webView, "https://other.example/");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/", outside.getDataString());

        // checkActivities(true) makes startActivity throw when nothing resolves the Intent. This
        // checks that a scheme no app handles still returns true and leaves MainActivity open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "partnerapp://pay?order=7"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceOnHomeLeavesBackElsewhereGoesBack() {
        MainActivity activity = start(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // On the home page the first back press only shows the back_press_exit toast; a second one
        // right after finishes the activity.
        assertEquals(activity.getString(R.string.back_press_exit), ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        activity = start(null);
        WebView webView = activity.findViewById(R.id.wb);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/shop/list.php");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("http://shop.example/", webView.getUrl());
        assertFalse(activity.isFinishing());
    }
}
