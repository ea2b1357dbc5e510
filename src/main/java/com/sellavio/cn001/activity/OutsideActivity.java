/*
 * Opens the URL passed in the "url" extra in one of two ways. A URL containing "/api/refreshclub"
 * is loaded in the embedded WebView, with the text after its last '=' replaced by "json". When the
 * page finishes, injected script posts the page markup to MyJavascriptInterface.getHtml. That
 * method parses the markup as JSON into the user fields, then either opens an external browser on
 * a URL built from them or shows a dialog that closes the activity. Any other URL is handed to
 * whichever app handles ACTION_VIEW.
 */
package com.sellavio.cn001.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sellavio.cn001.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OutsideActivity extends Activity {
    private WebView webView;
    private WebView webView2;
    private Button btnBack;
    /**
     * action through cellular are written only by getHtml, on the bridge thread, and read back in
     * that same call to build the browser URL.
     */
    private String action;
    private String userId;
    private String name;
    private String email;
    private String level;
    private String cellular;
    private String mFileName;
    private String intentUrl = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside);
        btnBack = findViewById(R.id.btn_outside_back);
        webView = findViewById(R.id.wb_outside);
        Intent intent = getIntent();
        // The launching intent is expected to carry the target URL under the "url" key; everything
        // below branches on it.
        intentUrl = intent.getExtras().getString("url");
        //url 값에 따라 처리
        Log.e("yyg", "url" + intentUrl);

        // Only this path is rendered in-app; every other URL goes to an external handler in the
        // else branch.
        if (intentUrl.contains("/api/refreshclub")) {
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setSupportMultipleWindows(false);   // 멀티 윈도우 사용 못한다고 설정
            ws.setDatabaseEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setAppCacheEnabled(false);
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The name "Android" must match the window.Android object that the script injected in
            // onPageFinished calls.
            webView.addJavascriptInterface(new MyJavascriptInterface(), "Android");

            // The hardware layer is used from KitKat on, and the software layer on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Mixed content and third-party cookies can only be configured from API 21, so older
            // devices keep the defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                cm.setAcceptThirdPartyCookies(webView, true);
            }
            CookieSyncManager.createInstance(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }


            // Keeps everything up to and including the last '=', so
            // ".../api/refreshclub?type=html" becomes ".../api/refreshclub?type=" and the next
            // line requests ".../api/refreshclub?type=json".
            String urlBeforeValue = intentUrl.substring(0, intentUrl.lastIndexOf("=") + 1);

            webView.loadUrl(urlBeforeValue + "json");
            Log.e("yyg", "webView.loadUrl: " + urlBeforeValue + "json");

            // The callbacks of this client drive the bridge: onPageFinished is what triggers
            // getHtml.
            webView.setWebViewClient(new WebViewClientClass());
        } else {
            Log.d("yyg", "외부로");
            // If no app handles the URL, the exception is only logged and this activity stays open
            // with its back button.
            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
            try {
                startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The back button closes this activity in both branches.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Receives the inner HTML of the html element from the script injected in onPageFinished.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void getHtml(String html) {
            Log.d("yyg", "getHtml: " + html);
            // Only this exact wrapper is removed, so "<head></head><body>{...}</body>" becomes
            // "{...}". Any other markup stays in the text and makes the JSON parse fail.
            String data = html.replace("<head></head><body>", "");
            data = data.replace("</body>", "");
            Log.d("yyg", "data: " + data);
            String result = null;
            // All seven keys are required. getString throws on a missing key, so result is reset
            // to null and the dialog is shown, even if some fields were already stored.
            try {
                JSONObject jsonData = new JSONObject(data);
                result = jsonData.getString("result");
                action = jsonData.getString("action");
                Log.d("yyg", "action: " + action);
                userId = jsonData.getString("user_id");
                Log.d("yyg", "userId: " + userId);
                name = jsonData.getString("name");
                Log.d("yyg", "name: " + name);
                email = jsonData.getString("email");
                Log.d("yyg", "email: " + email);
                level = jsonData.getString("level");
                Log.d("yyg", "level: " + level);
                cellular = jsonData.getString("cellular");
                Log.d("yyg", "cellular: " + cellular);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            // Only a result of "ok" opens the browser. Any other value, or a parse failure, leads
            // to the blocking dialog.
            if ("ok".equals(result)) {
                // action is inserted as is and forms the path and start of the query. The other
                // values are percent-encoded, so a name "A B" is sent as "A%20B".
                String url = "http://club.example/" + action + "&user_id=" + Uri.encode(userId) + "&name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&level=" + Uri.encode(level) + "&cellular=" + Uri.encode(cellular);
                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(newIntent);
            } else {
                // 자바스크립트 인터페이스는 UI 스레드가 아니므로 다이얼로그는 UI 스레드에서 띄운다
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                OutsideActivity.this);
                        alertDialogBuilder.setTitle("mambership");
                        // The dialog cannot be cancelled, so the only way out is its button, which
                        // finishes the activity.
                        alertDialogBuilder.setMessage("이용을 위해선 휴대폰 번호가 필요합니다.")
                                .setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
            }
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after every finished page, including pages navigated to later, so each one
            // is posted back to getHtml.
            view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl()
                    .toString();
            Log.d("yyg", "NicePay OverrideUrlLoading : " + url);
            // Returning false lets the WebView load every navigation itself; the URL is only
            // logged. This overload is used on API 24 and later, and the String overload on older
            // releases.
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("yyg", "NicePay OverrideUrlLoading : " + url);
            return false;
        }

    }
}
