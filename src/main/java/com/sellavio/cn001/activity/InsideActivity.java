/*
 * Loads the address from the launching Intent's "url" extra into a full-screen WebView and closes
 * when its back button is pressed. onCreate asks for portrait before calling super.onCreate, then
 * inflates activity_inside. It turns on JavaScript, windows opened by script and DOM storage, and
 * from Lollipop on it allows mixed content and accepts cookies, third-party ones included, for
 * this WebView. Only then does it load the address.
 */
package com.sellavio.cn001.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sellavio.cn001.R;

// codiwv=open 링크를 앱 안의 새창으로 보여준다
public class InsideActivity extends Activity {
    private WebView webView;
    private Button btnBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside);
        btnBack = findViewById(R.id.btn_inside_back);
        webView = findViewById(R.id.wb_inside);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDomStorageEnabled(true);
        // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, so older
        // devices skip both and keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setAcceptThirdPartyCookies(webView, true);
        }
        // 링크를 이 창 안에서 연다
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        Log.d("yyg", "내부새창 : " + url);
        webView.loadUrl(url);

        // Back only finishes this activity; it never steps back through the WebView's history.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
