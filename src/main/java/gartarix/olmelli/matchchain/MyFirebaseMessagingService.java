/*
 * Turns each incoming push message into a system notification. Its data payload supplies the text
 * ("body") and a routing value ("url"). When the url value is exactly "sfida", tapping opens
 * notifica_sfida with a challenge title and picture. Any other value opens notifica with the
 * default title and banner. Both the text and the url are passed to the opened screen as extras.
 * Every notification reuses one channel, one PendingIntent slot and one notification ID.
 */
package gartarix.olmelli.matchchain;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    /**
     * Service-level fields that shownotification overwrites on every message; nothing carries over
     * between messages.
     */
    Context mContext =this;
    Intent notifyIntent;
    String title;
    Bitmap remote_picture = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Both values come from the data payload. url is dereferenced in shownotification without
        // a null check, so each message must include it.
        String  notification = remoteMessage.getData().get("body");
        String  url = remoteMessage.getData().get("url");
        shownotification(notification,url);
    }
    private void shownotification(String notification,String url) {
        // Exact, case-sensitive match: only "sfida" routes to notifica_sfida. Every other value,
        // including an empty string, takes the default branch.
        if(url.equals("sfida")) {
            notifyIntent = new Intent(this, notifica_sfida.class);
            title="Match Chain : sfida";
        }
        else {
            notifyIntent = new Intent(this, notifica.class);
            title="Match Chain";
        }
        notifyIntent.putExtra("messaggio",notification);
        notifyIntent.putExtra("url",url);
        // NEW_TASK is required when starting an activity from a service context. CLEAR_TASK leaves
        // the opened screen as the only activity in that task.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so a newer
        // message's extras replace those of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The same text serves as the picture summary; the picture is chosen by the same sfida
        // test as the target screen.
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setSummaryText(notification);
        if (url.equals("sfida")) {
            remote_picture = BitmapFactory.decodeResource(this.getResources(), R.drawable.sfida);
        }
        else {
            remote_picture = BitmapFactory.decodeResource(this.getResources(), R.drawable.banner);
        }
        s.bigPicture(remote_picture);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder keeps only one style, so the later BigPictureStyle replaces the BigTextStyle
        // set before it.
        Notification mNotification=new NotificationCompat.Builder(mContext,"default")
                .setSmallIcon(R.drawable.launcher)
                .setTicker("Match Chain")
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(notification)
                )
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(notification)
                .setStyle(s)
                .build();
        // On API 26 and above, a notification posted to channel "default" is shown only if that
        // channel exists. Creating it again on later messages leaves user settings unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID="default";
            NotificationChannel notificationChannel=new NotificationChannel(CHANNEL_ID,"Match Chain", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        mNotification.flags= Notification.FLAG_AUTO_CANCEL;
        // Fixed ID 0 means each new message replaces the notification already shown instead of
        // stacking.
        notificationManager.notify(0,mNotification);
    }
}
