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

public class FBMessagingService extends FirebaseMessagingService {

    private final String DeeplinkKey;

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

        if (deeplink != null && !deeplink.isEmpty()) {
            // Open the deeplink target
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final int uniqueNotificationRequestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueNotificationRequestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder.build());
    }

}
