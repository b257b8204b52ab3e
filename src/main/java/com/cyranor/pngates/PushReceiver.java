package com.cyranor.pngates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/*
    Push notifications ( noti. content, noti. type, notification actions ).
 */

public class PushReceiver extends BroadcastReceiver {

    /**
     * Builds a notification from the "message" and "ntype" extras, falling back to "PN
     * notification" and "home" when either is absent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /*
        Intent to deliver the notification into the "TabHome" activity
         */
        String notiMessage = "PN notification", notiType = "home";
        if (intent.getStringExtra("message") != null) {
            notiMessage = intent.getStringExtra("message");
        }
        if (intent.getStringExtra("ntype") != null) {
            notiType = intent.getStringExtra("ntype");
        }
        Intent resultIntent = new Intent(context, TabHome.class);
        resultIntent.putExtra("ntype", notiType);
        int notifyID = NotificationID.getID();
        // The notification's id as request code gives each notification its own PendingIntent,
        // so tapping an earlier one opens TabHome with its own ntype.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyID,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int defaults = 0;
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("ProjectNaija")
                .setContentText("You've received new updates.")
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.pn_noti);
        mNotifyBuilder.setContentIntent(resultPendingIntent);

        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        // Replaces the fixed text set on the builder above; the last setContentText wins.
        mNotifyBuilder.setContentText(notiMessage);
        // Tapping the notification removes it.
        mNotifyBuilder.setAutoCancel(true);
        // Build the notification and issues it with notification manager.
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
    }

}
