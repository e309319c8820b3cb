/*
 * Handles FCM token updates and push messages. onNewToken stores the token in the default
 * preferences. onMessageReceived adds one to a per-channel counter in preferences and posts a
 * notification whose id and PendingIntent request code are the channel number. It then asks
 * MainActivity to refresh its badges with message 620. The static helpers read and reset that
 * counter, and a reset also cancels the channel's notification.
 */
package kr.velrovio.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.iclooplayer.MainActivity;
import kr.velrovio.iclooplayer.R;

/**
 * The app's push service. A message's data carries "channel" (1 ghost, 2, 3 community, 4 head
 * tracer) and "notify_shortcut" (the shortcut MainActivity opens, message 603); its notification
 * gives title and body. Each message counts up its channel (the badges) and shows a notification
 * whose tap opens MainActivity with the shortcut; removeNotificationChannel clears a channel.
 */
public class BKFirebaseMessageService extends FirebaseMessagingService {
    public static String TAG = "BKFirebaseMessageService";
    public static final String PUSH_CHANNEL_ID          = "bk_push";
    public static final String PUSH_DATA_CHANNEL        = "channel";
    /**
     * Each key is this prefix plus the channel number, for example notification_count_3.
     */
    public static final String PREF_NOTIFICATION_COUNT  = "notification_count_";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(BKBillingActivity.BKPREF_FCM_TOKEN_STRING, token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        int nChannel = BKTools.StringToInt(data.get(PUSH_DATA_CHANNEL));
        String strShortcut = data.get(BKBillingActivity.NOTIFY_PUSH_INTENT_KEY);
        Log.d(TAG, "onMessageReceived channel:" + nChannel + ", shortcut:" + strShortcut);

        String strTitle = getString(R.string.app_name);
        String strBody = "";
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null)
                strTitle = remoteMessage.getNotification().getTitle();
            if (remoteMessage.getNotification().getBody() != null)
                strBody = remoteMessage.getNotification().getBody();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each message adds one to its channel's count: two unread on channel 1 become three.
        pref.edit().putInt(PREF_NOTIFICATION_COUNT + nChannel, pref.getInt(PREF_NOTIFICATION_COUNT + nChannel, 0) + 1).apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (strShortcut != null)
            intent.putExtra(BKBillingActivity.NOTIFY_PUSH_INTENT_KEY, strShortcut);
        // The channel number is the request code, so each channel has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT puts the latest shortcut extra into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, nChannel, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one that already exists does not
        // add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                    getString(R.string.adapters_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(strTitle)
                .setContentText(strBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // With the channel as notification id, a newer message on the same channel replaces the
        // one shown, while the counter keeps the total.
        manager.notify(nChannel, builder.build());

        // 배지 갱신
        if (MainActivity.g_main != null)
            MainActivity.g_main.mHandler.sendEmptyMessage(620);
    }

    /**
     * Gives 0 for a channel that has had no message or has been reset.
     */
    public static int getNotificationCountChannel(Context context, int nChannel) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_NOTIFICATION_COUNT + nChannel, 0);
    }

    public static void removeNotificationChannel(Context context, int nChannel) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_NOTIFICATION_COUNT + nChannel, 0).apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nChannel);
        // The badge refresh is skipped when no MainActivity instance is set in g_main.
        if (MainActivity.g_main != null)
            MainActivity.g_main.mHandler.sendEmptyMessage(620);
    }
}
