/*
 * Hosts the shop site in a WebView and routes the links it does not show itself. When onCreate
 * finds a network, it configures the WebView and cookies, prompts for an update if
 * IntroActivity.MarketVersion exceeds AppVersion, loads the "url" extra or the home page, and
 * installs the clients. Offline, it only shows the disconnected text. WebViewClientClass sends
 * every navigation through getUrlLoading, which dials, emails, opens InsideActivity or
 * OutsideActivity, loads site pages in place, or hands the link to another app. The back key is
 * handled in onKeyDown, which uses the current URL and pushLinkUrl to decide between history, the
 * home page and BackPressHendler.
 */
package com.sellavio.cn001.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavio.cn001.R;
import com.sellavio.cn001.util.BackPressHendler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends Activity {

    private Context context;

    private WebView webView;
    private ImageView ivSetting;
    private TextView tvDisconnected;
    private ProgressBar barMain;
    private BackPressHendler backPressHendler;
    private static final int MY_PERMISSION_CAMERA = 1111;

    private String apppackageName;
    public String downApiName;
    public String[] downApiNameArray;

    /**
     * The "url" extra this activity was started with, or null. onKeyDown compares the current page
     * with it so that backing out of that page returns home instead of walking history.
     */
    private String pushLinkUrl = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.wb);
        ivSetting = findViewById(R.id.iv_setting);
        tvDisconnected = findViewById(R.id.tv_disconnected);
        barMain = findViewById(R.id.bar_main);


        context = this;
        apppackageName = getPackageName();


        //네트워크 확인
        if (isNetWork() == true) {

            tvDisconnected.setVisibility(View.GONE);

            WebSettings wbs = webView.getSettings();

            //자바스크립트 사용 허가
            wbs.setJavaScriptEnabled(true);
            // 세부 속성 설정
            wbs.setSupportZoom(true);      //돋보기 버튼으로 줌 가능.
            wbs.setBuiltInZoomControls(true);   // 멀티 터치로 줌가능.
            wbs.setDisplayZoomControls(false);  // 돋보기 없애기
            wbs.setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트가 창을 열 수 있도록 허용
            // With multiple windows off, links that ask for a new window load in this same
            // WebView.
            wbs.setSupportMultipleWindows(false);

            wbs.setTextZoom(100);    // 웹뷰 텍스트 줌 설정, 기본값은 100

            // 캐쉬 사용 여부 결정하기.
            wbs.setDatabaseEnabled(true);
            wbs.setDomStorageEnabled(true);
            wbs.setAppCacheEnabled(false);

            wbs.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                wbs.setRenderPriority(WebSettings.RenderPriority.HIGH);
                wbs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                wbs.setEnableSmoothTransition(true);
            }
            // 서버측의 데이터가 HTTPS 로 처리됬을 때 HTTP 데이터외에 다른 데이터(컨텐츠)를 로드하기 위해서 따로 기능을 열어줘야 한다.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wbs.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Third-party cookies are set per WebView and need Lollipop or later, so this call
                // stays inside the version check.
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            // An instance must exist before getInstance is used in onResume, onPause and
            // onPageFinished. onStart creates it again.
            CookieSyncManager.createInstance(this);

            // Chrome 에서 웹컨텐츠 상태 점검
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // WebView 내부에 웹브라우저가 표시되도록 하기 위해서는 웹뷰의 WebViewClient 를 설정해야 한다.
            // WebViewClient 를 설정하지 않으면, 요청한 URL 을 외부 웹브라우저가 열게 된다.

            Log.d("yyg", "onCreate: http://shop.example/");

            // Both sides are dot-stripped integers, so a market value of 110 against an installed
            // 101 shows the prompt. If the fetch failed in a fresh process, MarketVersion is 0 and
            // no prompt appears.
            if (IntroActivity.MarketVersion > IntroActivity.AppVersion) {
                new AlertDialog.Builder(this).setMessage("업데이트가 필요합니다.\n업데이트를 해 주세요.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // OK finishes this activity and opens the store page for this
                                // package. NO only closes the dialog while the page keeps loading
                                // underneath.
                                finish();
                                Uri uri = Uri.parse("market://details?id=" + apppackageName);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                }).setCancelable(false).show(); // 취소 불가
            }

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pushLinkUrl = bundle.getString("url");
                Log.d("yyg", "push url :" + pushLinkUrl);

                // The extra must be non-null, non-empty and not the text "null" in any letter
                // case. For example, "NULL" falls back to the home page.
                if (bundle.getString("url") != null && !bundle.getString("url").equalsIgnoreCase("") && !bundle.getString("url").equalsIgnoreCase("null")) {
                    webView.loadUrl(bundle.getString("url"));
                    bundle.clear();
                } else {
                    webView.loadUrl("http://shop.example/");
                }
            } else {
                webView.loadUrl("http://shop.example/");
            }

            // Subscribes to the "all" messaging topic on every connected start of this activity.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            // Created in both branches because onKeyDown always uses it.
            backPressHendler = new BackPressHendler(MainActivity.this);

            // WebViewClient 지정
            webView.setWebViewClient(new WebViewClientClass());
            webView.setWebChromeClient(new WebChromeClientClass());

        } else {
            // Offline the WebView never loads a URL, so getUrl is null and every back press goes
            // straight to this handler.
            backPressHendler = new BackPressHendler(MainActivity.this);
            tvDisconnected.setVisibility(View.VISIBLE);
        }

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        CookieSyncManager.createInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie syncing runs only between onResume and onPause, while the activity is in the
        // foreground.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // 페이지가 로드되지 않은 경우(오프라인)에도 종료 처리
            if (webView.getUrl() == null || webView.getUrl().equalsIgnoreCase("http://shop.example/")) {
                // On the home page, or with nothing loaded, back is delegated to BackPressHendler
                // and the key is reported as unhandled.
                backPressHendler.onBackPressed();
                return false;
            } else if (!webView.getUrl().equals(pushLinkUrl)) {
                // A null pushLinkUrl never equals a URL, so without an extra every non-home page
                // takes this branch. Back walks WebView history, and with no history it loads the
                // home page instead of leaving.
                if (webView.canGoBack() == true) {
                    webView.goBack();
                    Log.d("yyg", "onKeyDown: 뒤로가기");
                    return true;
                } else {
                    webView.loadUrl("http://shop.example/");
                    return true;
                }
            } else {
                // On the page opened from the "url" extra, back jumps to the home page instead of
                // into history, then falls through to super.onKeyDown.
                Log.d("yyg", "push url back");
                webView.loadUrl("http://shop.example/");
            }

        }
        // Keys other than back, and the pushed-page case above, reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so the default back action, which finishes the activity, never runs; back is
     * handled in onKeyDown instead.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_web_view, menu);
        return true;
    }

    // 네트워크 상태 확인하는 함수
    private boolean isNetWork() {
        // Same rule as in IntroActivity: only an active Wi-Fi, mobile or WiMAX network counts as
        // connected.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = false;

        if (info != null) {
            connected = info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_MOBILE
                    || info.getType() == ConnectivityManager.TYPE_WIMAX;
        }

        return connected;
    }

    // overrideUrlLoading 함수 이용한 url 전달
    public boolean getUrlLoading(WebView view, String url) {
        // The checks run in this order, so a URL carrying codiwv=open goes to InsideActivity even
        // when it is on shop.example.
        if (url.startsWith("tel:")) {
            Log.d("yyg", "tel: " + url);
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(i);

        } else if (url.startsWith("mailto:")) {

            // Drops the scheme prefix, and the whole remainder, including any query text, becomes
            // the single recipient.
            String email = url.replace("mailto:", "");

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("text/plain");

            String emails[] = {email};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "제목");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "내용");
            // Wrapped in a chooser so the user picks the mail app.
            startActivity(Intent.createChooser(emailIntent, "이메일 전송"));

        } else if (url.contains("codiwv=open")) {
            Log.d("yyg", "내부새창2" + url);
            Intent insideIntent = new Intent(MainActivity.this, InsideActivity.class);
            insideIntent.putExtra("url", url);
            startActivity(insideIntent);
        } else if (url.contains("codiwv=close")) {
            Log.d("yyg", "외부새창" + url);
            Intent newIntent = new Intent(MainActivity.this, OutsideActivity.class);
            newIntent.putExtra("url", url);
            startActivity(newIntent);
        } else if (url.contains("shop.example")) {
            // Site pages are loaded into this WebView explicitly, because this method returns true
            // and the WebView will not load them on its own.
            view.loadUrl(url);
        } else {
            Log.d("yyg", "외부새창" + url);
            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A link no installed app can open is caught and dropped, and the current page stays
            // shown.
            try {
                startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Always true: every navigation is either loaded here or sent to another activity.
        return true;
    }


    /**
     * Shows the progress bar while a page loads, and sends both shouldOverrideUrlLoading overloads
     * through getUrlLoading.
     */
    private class WebViewClientClass extends WebViewClient {

        WebViewClientClass() {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            barMain.setVisibility(View.VISIBLE);
        }


        // WebView 페이지 로딩이 모두 끝나고 나서 호출되는 함수
        @Override
        public void onPageFinished(WebView view, String url) {
            // Writes the cookies to storage after each page finishes loading.
            CookieSyncManager.getInstance().sync();

            FirebaseInstanceId.getInstance().getToken();

            barMain.setVisibility(View.GONE);

            //세팅아이콘
            Log.d("yyg", "onPageFinished: " + url);
            // Exact string match, so the icon shows only on that exact address; a query string or
            // extra path hides it.
            if (url.equals("http://shop.example/shop/mypage.php")) {
                ivSetting.setVisibility(View.VISIBLE);
                Log.d("yyg", "세팅아이콘 활성화m");
            } else {
                ivSetting.setVisibility(View.GONE);
                Log.d("yyg", "세팅아이콘 비활성화 e");
            }
        }

        // overrideUrlLoading 이용한 스킴 url 처리...
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer-API overload (Android N and later); the String overload below covers older
            // versions, and both return the same routing result.
            String url = request.getUrl().toString();
            Log.d("yyg", "shouldOverrideUrlLoading N : " + url);
            return getUrlLoading(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("yyg", "shouldOverrideUrlLoading : " + url);
            return getUrlLoading(view, url);
        }
    }


    /**
     * Installing a WebChromeClient is what lets JavaScript alert dialogs appear; the methods here
     * only call the default behavior.
     */
    private class WebChromeClientClass extends WebChromeClient {

        WebChromeClientClass() {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

    }

}
