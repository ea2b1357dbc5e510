/*
 * Shows a splash screen, reads the installed version, fetches splash and version settings from the
 * server, then hands off to MainActivity. onCreate stores the installed version in the static
 * AppVersion. It then starts a background thread that reads a JSON config, stores its values in
 * the instance fields and the static MarketVersion, and optionally shows a remote splash image for
 * Splash_time seconds before opening MainActivity. MainActivity later compares the two static
 * versions to decide whether to prompt for an update. The volatile pass flag is shared between the
 * loader thread and a UI-thread tap listener, so a splash tap suppresses the timed hand-off.
 */
package com.sellavio.cn001.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellavio.cn001.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class IntroActivity extends Activity {

    private ImageView ivIntro;

    private int versionCheckFail = 0;

    /**
     * Server "ver" value with the dots removed and read as one integer, so "1.2.3" becomes 123. It
     * is static so MainActivity can read it after this activity finishes. In a fresh process it
     * stays 0 if the fetch fails.
     */
    public static int MarketVersion;
    /**
     * Installed versionName turned into an integer the same way, so "2.0.1" becomes 201.
     * CompareVersion sets it only when a network is available, and MainActivity compares it
     * against MarketVersion.
     */
    public static int AppVersion;
    public static int versionCheck;


    //어드민에서 가져오는 변수들

    public String flag = null;
    public String ver = null;
    /**
     * Defaults to "off", so a failed fetch or a missing key takes the short 500 ms path straight
     * to MainActivity.
     */
    public String Splash_use = "off";
    public String Splash_img = null;
    public String Splash_opt = null;
    public String Splash_link = null;
    /**
     * Splash display time in seconds, multiplied by 1000 before sleeping. It stays 0 if parsing
     * fails before this key is read.
     */
    public int Splash_time;

    /**
     * Written on the UI thread by the splash tap listener and read on the loader thread, hence
     * volatile. False means the tap has already started MainActivity.
     */
    volatile Boolean pass = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ivIntro = findViewById(R.id.iv_intro);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }


        // Runs on the main thread before the loader starts, so AppVersion is already set by the
        // time the loader opens MainActivity.
        versionCheck = CompareVersion();

        Log.d("yyg","마켓 버전 : "+MarketVersion);
        Log.d("yyg","앱 버전 : "+AppVersion);

        if(versionCheckFail == 1){
            versionCheck = 1;
        }


        // Network I/O cannot run on the main thread, so loading runs here; view updates made from
        // this thread go through runOnUiThread.
        Thread appDataLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                String webPage = "http://app.vendor.example/v2/?Package=cn001";
                InputStream is = null;
                StringBuffer lines = new StringBuffer();
                BufferedReader br = null;
                try {
                    URL url = new URL(webPage);
                    Log.d("yyg","tttttttttttttttttttttt : "+webPage);
                    is = url.openConnection().getInputStream();
                    lines = new StringBuffer();
                    br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are re-joined with newlines so the whole response body is parsed
                        // as one JSON object.
                        lines.append(line+"\n");
                    }

                    // getString and getInt throw if a key is missing or has the wrong type. That
                    // jumps to the catch block and leaves every later field at its previous value.
                    JSONObject json = new JSONObject(lines.toString());
                    flag = json.getString("flag");
                    ver = json.getString("ver");
                    Splash_use = json.getString("Splash_use");
                    Splash_img = json.getString("Splash_img");
                    Splash_opt = json.getString("Splash_opt");
                    Splash_link = json.getString("Splash_link");
                    Splash_time = json.getInt("Splash_time");

                    Log.d("yyg", "flag: " + flag);
                    Log.d("yyg", "ver: " + ver);
                    Log.d("yyg", "Splash_use: " + Splash_use);
                    Log.d("yyg", "Splash_img: " + Splash_img);
                    Log.d("yyg", "Splash_opt: " + Splash_opt);
                    Log.d("yyg", "Splash_link: " + Splash_link);
                    Log.d("yyg", "Splash_time: " + Splash_time);

                    // Dots are stripped and the digits parsed as one number, so "1.2.3" gives 123.
                    // If anything other than digits remains, parseInt throws, the catch below
                    // handles it, and MarketVersion keeps its old value.
                    MarketVersion = Integer.parseInt(ver.replace(".",""));
                    // Runs only after every key parsed, so Splash_img is non-null here. Whitespace
                    // around the image address is removed before Glide loads it.
                    Splash_img = Splash_img.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("yyg","ccccccccccccccccccccccccccccccccccccccccccccc");
                } finally {
                    // 자원의 누수가 일어나지 않도록 자원 해제는 반드시 구현하자.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Uses contains rather than equals, so any value that includes "on" enables the
                // splash branch.
                if (Splash_use.contains("on")) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Glide loading and listener registration touch views, so they are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(IntroActivity.this).load(Splash_img).into(ivIntro);

                            // The splash becomes tappable only when the option text contains
                            // "touch"; otherwise it is display-only.
                            if(Splash_opt != null && Splash_opt.contains("touch")){
                                ivIntro.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Cleared before navigating so the loader thread, when it
                                        // wakes, skips its own hand-off.
                                        pass = false;

                                        // Splash_link is treated as a path under the site root. It
                                        // is passed in the "url" extra, and MainActivity loads it
                                        // instead of the home page.
                                        String NoticeLinkUrl = "http://shop.example/"+Splash_link;
                                        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",NoticeLinkUrl);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();


                                    }
                                });
                            }
                        }
                    });



                    try {
                        // Keeps the splash up for Splash_time seconds, so 3 gives a 3000 ms sleep.
                        // A tap during this sleep makes the check below fail.
                        Thread.sleep(Splash_time*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                }


                // Skips the timed hand-off if the splash was tapped (pass is false) or the
                // activity is already finishing, for example after the user left it.
                if(pass && !isFinishing()) {
                    //넘어가는거
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        appDataLoader.start();

    }


    // 네트워크 상태 확인하는 함수
    private boolean isNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = false;

        // Only Wi-Fi, mobile and WiMAX count as connected. No active network, or any other type,
        // returns false.
        if (info != null) {
            connected = info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_MOBILE
                    || info.getType() == ConnectivityManager.TYPE_WIMAX;
        }

        return connected;
    }

    private String getAppVersion(){
        PackageManager pm = getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns the installed versionName as reported by the package manager.
        return pInfo.versionName;
    }

    private String SaveAppVersion;
    /**
     * AppVersion is assigned only inside the network check, so offline it keeps its previous value
     * (0 in a fresh process). For example, versionName "2.0.1" becomes "201" and then AppVersion
     * 201.
     */
    public int CompareVersion(){  //네트워크 연결 시 1, 아니면 0

        int returnVersion = 0;

        Log.d("yyg", "CompareVersion: 함수실행");

        if(isNetWork() == true) {
            Log.d("yyg", "CompareVersion: 네트워크 체크 : "+isNetWork());
            SaveAppVersion = getAppVersion();
            Log.d("yyg", "SaveAppVersion: "+SaveAppVersion);
            SaveAppVersion = SaveAppVersion.replace(".","");
            AppVersion = Integer.parseInt(SaveAppVersion);
            Log.d("yyg", "CompareVersion: 앱 버전 : "+AppVersion);

                returnVersion = 1;

        }
        return returnVersion;
    }

}
