/*
 * Walks the app from its launcher activity to wherever it stops, with the local AppDataServer
 * answering, and prints what each screen shows. Each pass builds the activity that the current
 * Intent names through the full Robolectric lifecycle. It then lets Phone run the main looper for
 * up to ten seconds, until that activity starts another, and prints the view tree and any dialog
 * still showing. The started Intent drives the next pass, and the loop ends when no activity is
 * started in time.
 */
package com.sellavio.cn001;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import appdata.AppDataServer;

/** Starts the app as the launcher does, with the app-data stand-in up, and prints each screen it comes to. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = AppDataServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            while (intent != null) {
                // The Intent names its target only by class name, so the class is loaded by
                // reflection; asSubclass throws if that class is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                intent = Phone.nextActivity(activity, 10000, () -> { });
                // Printing comes after the wait, so it shows the screen as it was when the next
                // activity started or the time ran out.
                System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                print(activity.getWindow().getDecorView());
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("dialog: " + shadowOf(dialog).getMessage());
                }
            }
        } finally {
            // Stopping in finally frees port 80 for later tests even when a screen throws.
            server.stop(0);
        }
    }

    /**
     * Walks depth first and skips any view that isn't visible, together with its children. A
     * WebView, a TextView or an ImageView with a drawable is printed as a leaf, and only other
     * ViewGroups are descended into. An ImageView without a drawable prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("image: " + view.getResources().getResourceEntryName(view.getId()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
