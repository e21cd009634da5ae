/*
 * Forwards each notification button press to DownloadService via startService, passing the
 * broadcast's action as the "action" extra and its notificationId extra, or -1 when that extra is
 * missing.
 */
package com.example.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The pause/resume and cancel buttons of DownloadService's notification: hands the action on to the service. */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, DownloadService.class);
        service.putExtra("action", intent.getAction());
        service.putExtra("notificationId", intent.getIntExtra("notificationId", -1));
        context.startService(service);
    }
}
