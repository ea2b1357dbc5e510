/*
 * Checks that a push data message becomes a notification. Its title and content fill the custom
 * contentView, a tap opens MainActivity with the message's link as "url", an imgSrc that loads is
 * attached as the big picture, and pushSet false in "pref" shows nothing. push starts the service
 * with the message's fields as extras. The FirebaseMessagingService shown here turns those extras
 * into a RemoteMessage for onMessageReceived.
 */
package com.sellavio.cn001.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellavio.cn001.R;
import com.sellavio.cn001.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appdata.AppDataServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a data message as FCM does: the service is started with the message's fields. */
    private void push(String link, String imgSrc) {
        // "from" becomes the sender, and title, content, link and imgSrc become the data fields
        // the service reads.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/all")
                .putExtra("title", "오늘의 특가")
                .putExtra("content", "지금 확인하세요")
                .putExtra("link", link);
        if (imgSrc != null) {
            intent.putExtra("imgSrc", imgSrc);
        }
        // create followed by startCommand delivers the message before push returns, so the
        // notification can be checked right away.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageShowsNotificationThatOpensLink() {
        // Two pushes leave one notification; the second replaces the first, so the tap carries
        // event.php.
        push("http://shop.example/shop/old.php", null);
        push("http://shop.example/shop/event.php", null);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("push", notification.getChannelId());
        View view = notification.contentView.apply(app, null);
        assertEquals("오늘의 특가", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("지금 확인하세요", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());

        // The Intent saved in the tap's PendingIntent targets MainActivity, with the link in the
        // "url" extra that MainActivity loads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://shop.example/shop/event.php", tap.getStringExtra("url"));
    }

    @Test
    public void imageOfMessageIsCarriedAndOneThatFailsIsLeftOut() throws Exception {
        HttpServer server = AppDataServer.start();
        try {
            // none.png fails to load, and the notification is still posted, only without a
            // picture.
            push("http://shop.example/", "http://app.vendor.example/none.png");
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            assertNull(shadowOf(manager).getAllNotifications().get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
            // The splash.png download finishes inside push, so the replacing notification already
            // holds its picture when it is read after the server stops.
            push("http://shop.example/", "http://app.vendor.example/splash.png");
        } finally {
            server.stop(0);
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushSetOffShowsNothing() {
        // pushSet false is the value that SettingActivity saves for off, and with it the service
        // posts nothing.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("pushSet", false).commit();
        push("http://shop.example/", null);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
