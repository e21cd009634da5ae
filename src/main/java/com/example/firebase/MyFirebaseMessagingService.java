/*
 * Receives Firebase Cloud Messaging callbacks and turns each received message into a system
 * notification that opens SplashActivity. onMessageReceived reads title, upd and link from the
 * data payload, or uses fixed placeholders when it is empty. It takes the body, title and sound
 * from the notification payload when there is one, and passes all of these to showNotification.
 */
package com.example.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void storeToken(String token) {

    }

    @Override
    public void onNewToken(String s) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + s);

        storeToken(s);
    }

    private void showNotification(String message, String title, String catID, String sec_id, String tag, String upd, String link, String sound) {
        Intent intent1 = null;
        // The only caller passes "0" here, so the intent is built; its "title" extra carries the
        // data payload's title (catID), not the notification title.
        if (sec_id != null) {
            intent1 = new Intent(this, SplashActivity.class);

            intent1.putExtra("title", catID);
            intent1.putExtra("link", link);
        }

        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; API 31+ requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one with an existing id is allowed, so doing
        // it for every message makes sure the channel exists before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one rather than
        // stacking up.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String catID, tag, link, upd, sound;

        // With a data payload, missing keys give null; with an empty one, catID is "0" and upd and
        // link are "no".
        if (message.getData().size() > 0) {

            catID = message.getData().get("title");
            upd = message.getData().get("upd");
            link = message.getData().get("link");
        } else {
            catID = "0";
            upd = "no";
            link = "no";
        }

        // Each of these is null when the message has no notification payload, so a data-only
        // message gives a notification with no title or text.
        sound = message.getNotification() == null ? null : message.getNotification().getSound();
        tag = "0";
        String body = message.getNotification() == null ? null : message.getNotification().getBody();
        String title = message.getNotification() == null ? null : message.getNotification().getTitle();


        // By argument order, tag ("0") fills the sec_id parameter and the literal "no" fills the
        // tag parameter.
        showNotification(body, title, catID, tag, "no", upd, link, sound);
    }

}
