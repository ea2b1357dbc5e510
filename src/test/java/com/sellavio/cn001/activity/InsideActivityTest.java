/*
 * Checks the codiwv=open path from end to end. The Intent that MainActivity's WebViewClient starts
 * for the link builds InsideActivity, whose WebView must load the same address with JavaScript on.
 * Its back button must then finish the activity.
 */
package com.sellavio.cn001.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sellavio.cn001.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsideActivityTest {

    @Test
    public void openLinkShowsInsideAndBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.wb);
        // Calling the client directly plays a link tap with no page loaded; the boolean it returns
        // isn't checked here.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://partner.example/event?codiwv=open");
        Intent intent = shadowOf(main).getNextStartedActivity();

        InsideActivity inside = Robolectric.buildActivity(InsideActivity.class, intent).setup().get();
        WebView insideWeb = inside.findViewById(R.id.wb_inside);
        assertEquals("http://partner.example/event?codiwv=open", shadowOf(insideWeb).getLastLoadedUrl());
        assertTrue(insideWeb.getSettings().getJavaScriptEnabled());
        inside.findViewById(R.id.btn_inside_back).performClick();
        assertTrue(inside.isFinishing());
    }
}
