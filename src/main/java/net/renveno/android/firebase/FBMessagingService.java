/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived hands the message to sendNotification, which picks the tap target from the
 * "deeplink" data entry and wraps it in a PendingIntent. It then makes sure the channel exists and
 * posts the notification.
 */
package net.renveno.android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renveno.aha.pollen.MainActivity;
import com.renveno.aha.pollen.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.renveno.android.notifications.NotificationsManager;

public class FBMessagingService extends FirebaseMessagingService {

    /**
     * Key looked up in the message's data map; its value, if non-empty, is parsed as the URI the
     * notification opens.
     */
    private final String DeeplinkKey;
    private static final String NotificationChannel = "push_notification_channel";

    public FBMessagingService(){
        DeeplinkKey = "deeplink";
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage){

        String deeplink = remoteMessage.getData().get(DeeplinkKey);
        Log.d("DEBUG", String.format("FBMessagingService.sendNotification: Received deeplink data: %s", deeplink));
        Intent intent;

        // A missing or empty deeplink falls back to launching MainActivity explicitly.
        if (deeplink != null && !deeplink.isEmpty()) {
            // Open the deeplink target
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        // If the target activity is already in the task, the activities above it are closed so it
        // comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final int uniqueNotificationRequestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueNotificationRequestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // a data-only message has no notification part
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // since Android 8 a notification without a channel is not shown
        NotificationsManager.INSTANCE.createNotificationChannel(this, NotificationChannel);
        // Title and text stay null for a data-only message, so such a notification has no title or
        // body; setAutoCancel removes it once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new message replaces the notification still shown from the
        // previous one instead of adding another.
        notificationManager.notify(0, builder.build());
    }

}
