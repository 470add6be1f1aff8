package com.ixvelor.salestrack.adapter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixvelor.salestrack.R;
import com.ixvelor.salestrack.activity.Dashboard_Tab_Activity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Turns FCM data messages into a notification that opens the dashboard with the message, bitmap
 * and image flag as extras.
 */
public class MessagingService extends FirebaseMessagingService {
    /**
     * Kept as a field, so if a download fails the bitmap from an earlier message is reused. On the
     * first message it stays null.
     */
    Bitmap iconBitmap;
    private void showNotification(String message, Bitmap bitmap, String imageNotification) {
        Intent i = new Intent(this, Dashboard_Tab_Activity.class);
        i.putExtra("notiData", message);
        // A full-size picture would not fit in the binder transaction that hands this intent to the
        // system, so the dialog gets a copy at most 300 px on its longer side (it shows it 300dp wide).
        float scale = bitmap == null ? 1 : 300f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        i.putExtra("bitmap", scale < 1 ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true) : bitmap);
        i.putExtra("ImageNotification", imageNotification);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and notification id 0 are fixed, so each message replaces the previous
        // notification, and FLAG_UPDATE_CURRENT gives it this message's extras. FLAG_ONE_SHOT lets
        // the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A notification is shown only when both "message" and "icon" are present.
        // "ImageNotification" may be absent and is passed on as null.
        String message = remoteMessage.getData().get("message");
        Log.e("Notification==","" + message);
        String imageUri = remoteMessage.getData().get("icon");
        String imageNotification = remoteMessage.getData().get("ImageNotification");
        if (imageUri!=null && message!=null) {
            try {
                // Picasso's get() blocks until the image loads. This is allowed here because FCM
                // calls onMessageReceived off the main thread.
                iconBitmap = Picasso.with(getApplicationContext()).load(imageUri).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            showNotification(message, iconBitmap,imageNotification);
        }
    }

    /**
     * The new token is not stored or forwarded here.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
