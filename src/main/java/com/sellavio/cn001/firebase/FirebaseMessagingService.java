/*
 * Receives FCM messages and posts a notification only for messages with a data payload, and only
 * while "pushSet" (default true) is on. sendNotification builds a MainActivity intent that carries
 * the "link" value as the "url" extra. When "imgSrc" is present it downloads the image and adds a
 * big-picture style. If the download or any later step fails, it removes "imgSrc" and calls itself
 * again for a text-only notification. createNotification creates the custom layout and stores it
 * in contentView, which sendNotification then updates, so createNotification must run before
 * contentView is touched.
 */
package com.sellavio.cn001.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.sellavio.cn001.R;
import com.sellavio.cn001.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * This field is replaced on every createNotification call and holds the layout of the
     * notification currently being built.
     */
    public RemoteViews contentView;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        Log.d("yyg", "From: " + remoteMessage.getFrom());
        // Messages with no data payload produce nothing here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("yyg", "Message data payload: " + remoteMessage.getData());
            Log.d("yyg", "1pushSet: "+pref.getBoolean("pushSet", true));
            if (pref.getBoolean("pushSet", true)) {
                sendNotification(remoteMessage);
            }

        }
    }

    //푸시
    private void sendNotification(final RemoteMessage remoteMessage) {

        //딥링크
        String link = "" + remoteMessage.getData().get("link");

        //타이틀과 멘트 문구 가져오기
        String title = remoteMessage.getData().get("title");
        String content = remoteMessage.getData().get("content");
        final String imgSrc = remoteMessage.getData().get("imgSrc");

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity task and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //푸시 링크를 목적지 url로 전달
        Bundle bundle = new Bundle();
        // link was built by concatenation, so a missing "link" key arrives here as the text "null"
        // rather than as null.
        bundle.putString("url", link);
        intent.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent whose
        // extras are replaced by the newest link. FLAG_ONE_SHOT allows it to be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        //새로생긴 리모트뷰의 이미지 가져오기
        if (imgSrc != null) {
            HttpURLConnection myConnection = null;
            try {

                // The download blocks this call until the image is fetched or an exception ends
                // it.
                myConnection = (HttpURLConnection) new URL(imgSrc)
                        .openConnection();
                myConnection.setDoInput(true);
                myConnection.connect();
                InputStream input = myConnection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);

                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(myBitmap);
                s.setBigContentTitle(title).setSummaryText(content);

                NotificationCompat.Builder notificationBuilder;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                //오레오
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String id = "push";
                    NotificationChannel mChannel = new NotificationChannel(id, "push", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                    // The channel id is always "push", so later calls find the same channel.
                    notificationBuilder = createNotification(remoteMessage, mChannel.getId());
                } else {
                    notificationBuilder = createNotification(remoteMessage, null);
                }

                // This must follow createNotification, which replaces contentView. The bitmap is
                // shown in the custom layout as well as in the big-picture style.
                contentView.setImageViewBitmap(R.id.iv_image, myBitmap);
                notificationBuilder.setContentIntent(pendingIntent).setStyle(s);

                //잠금 화면에서도 알림이 보이도록 화면 깨우기
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
                // The wake lock is released by its 5000 ms timeout.
                wakeLock.acquire(5000);
                // The id is always 0, so each push replaces the previous notification.
                notificationManager.notify(0, notificationBuilder.build());


            } catch (Exception e) {
                e.printStackTrace();
                //이미지를 못 가져오면 이미지 없이 알림
                remoteMessage.getData().remove("imgSrc");
                sendNotification(remoteMessage);
            } finally {
                if (myConnection != null) {
                    // The connection is closed after the retry has returned as well.
                    myConnection.disconnect();
                }
            }
        } else {
            NotificationCompat.Builder notificationBuilder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //오레오
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "push";
                NotificationChannel mChannel = new NotificationChannel(id, "push", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
                notificationBuilder = createNotification(remoteMessage, mChannel.getId());
            } else {
                notificationBuilder = createNotification(remoteMessage, null);
            }

            notificationBuilder.setContentIntent(pendingIntent);
            // The launcher icon fills the image slot when there is no picture.
            contentView.setImageViewResource(R.id.iv_image, R.mipmap.ic_launcher_a);


            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
            wakeLock.acquire(5000);
            notificationManager.notify(0, notificationBuilder.build());

        }

    }

    private NotificationCompat.Builder createNotification(RemoteMessage remoteMessage, String mChannelId) {
        //firebase매시지로 부터 제목과 본문을 가져옵니다.
        String title = remoteMessage.getData().get("title");
        String content = remoteMessage.getData().get("content");
        // A fresh RemoteViews is created on every call, so values from an earlier notification
        // never carry over.
        contentView = new RemoteViews(getPackageName(), R.layout.layout_costom);
        contentView.setTextViewText(R.id.tv_title, title);
        contentView.setTextViewText(R.id.tv_content, content);
        Date today = new Date();
        // "a hh:mm" puts the am/pm marker first and uses a zero-padded 12-hour clock, e.g. "PM
        // 03:07" in an English locale.
        SimpleDateFormat todayTime = new SimpleDateFormat("a hh:mm");
        contentView.setTextViewText(R.id.tv_time, todayTime.format(today));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Below Android O the channel id is null, and sound, vibration and lights come from these
        // builder calls.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, mChannelId)
                .setSmallIcon(R.mipmap.ic_launcher_a)
                .setContent(contentView)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLights(173, 500, 2000);
        // From Android O, the channel's importance overrides the priority set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);

        }
        return notificationBuilder;
    }
}
