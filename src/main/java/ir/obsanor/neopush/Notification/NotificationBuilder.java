/*
 * Turns a notification JSON config into a posted Android notification. issueNotification checks
 * for id, title and text, then fills two RemoteViews from one layout: a compact one with only the
 * title, and an expanded one with title, text and optional text2. It then calls buildNotification
 * for the channel and builder, addClickAction for the tap intent and addDismissAction for the
 * swipe intent, and finally posts the notification under the config id. Taps and dismissals are
 * routed as broadcasts to NotificationClickReceiver and NotificationDismissReceiver, which carry
 * the id back for reporting.
 */
package ir.obsanor.neopush.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.neopush.NeopushConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification builder class
 */
public abstract class NotificationBuilder {
    /**
     * Build of the notification
     * @param mNotificationManager Notification manager
     * @param context Context
     * @param title title of notification
     * @param contentView Content view for show to user
     * @param contentViewBigText Handle extra text data if available
     * @return the configured builder
     */
    public static NotificationCompat.Builder buildNotification(
            NotificationManager mNotificationManager,
            Context context,
            String title,
            RemoteViews contentView,
            RemoteViews contentViewBigText) {

        NotificationCompat.Builder mBuilder;

        // On Android O and later, the channel is created once under this id and reused on later
        // calls because of the null check below.
        String CHANNEL_ID = "Obsanor";// The id of the channel.
        CharSequence CHANNEL_NAME = "Obsanor";// The user-visible name of the channel.

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                // On O and later, the channel's default importance governs the notification; the
                // setPriority call below only applies on older versions.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // Auto-cancel removes the notification when it is tapped, after the content intent set in
        // addClickAction has fired.
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentInfo(title)
                .setSmallIcon(R.drawable.ic_obsanor)
                .setDefaults(2)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setChannelId(CHANNEL_ID)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The compact view shows contentView; contentViewBigText, when given, is the expanded view.
        if(contentViewBigText == null)
            mBuilder.setCustomContentView(contentView);
        else {
            mBuilder.setCustomBigContentView(contentViewBigText)
                    .setCustomContentView(contentView);
        }

        return mBuilder;
    }

    /**
     * Check if jsonObject has all required field or not!
     * @param obj Json data given from firebase
     * @return boolean
     */
    private static boolean hasRequiredFields(JSONObject obj) {
        // Only presence is checked. An id that is not an integer passes here and fails later in
        // getInt with a JSONException.
        if(!obj.has("id"))
            return false;

        if(!obj.has("title"))
            return false;

        if(!obj.has("text"))
            return false;

        return true;
    }

    /**
     * Click actions
     * @param context Context
     * @param mBuilder Notification builder
     * @param notification Notification data
     */
    private static void addClickAction(Context context, NotificationCompat.Builder mBuilder, JSONObject notification) {
        // The sent action is used only when both keys are present. Otherwise the tap still goes to
        // NotificationClickReceiver as no_action, so a view can be reported.
        if (notification.has("click_action_type") && notification.has("click_action")) {
            String ACTION_TYPE;
            NLog.logDebug(NeopushConstants.tag, "Handling Action1");
            try {
                int notificationID = notification.getInt("id");
                ACTION_TYPE = notification.getString("click_action_type");
                String ACTION = notification.getString("click_action");
                NLog.logDebug(NeopushConstants.tag,  ACTION_TYPE + " : " + ACTION);
                // The tap is delivered as a broadcast carrying type, action and id, so the
                // receiver can report the view and then dispatch.
                Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("click_action_type", ACTION_TYPE);
                notificationIntent.putExtra("click_action", ACTION);
                notificationIntent.putExtra("id", notification.getInt("id"));

                // These codes are local to this method, and only 1 and 2 are acted on, to attach
                // click_action_bundle. NotificationClickReceiver recomputes its own codes from the
                // click_action_type string. An unknown type stays -1 and gets no bundle.
                int ACTION_TYPE_CODE = -1;
                switch (ACTION_TYPE) {
                    case "no_action":
                        ACTION_TYPE_CODE = 0;
                        break;
                    case "start_activity":
                        ACTION_TYPE_CODE = 1;
                        break;
                    case "start_service":
                        ACTION_TYPE_CODE = 2;
                        break;
                    case "launch_application":
                        ACTION_TYPE_CODE = 3;
                        break;
                    case "open_url":
                        ACTION_TYPE_CODE = 4;
                        break;
                    case "telegram":
                        ACTION_TYPE_CODE = 5;
                        break;
                    case "bazaar":
                        ACTION_TYPE_CODE = 6;
                        break;
                    case "instagram":
                        ACTION_TYPE_CODE = 7;
                        break;
                }

                switch (ACTION_TYPE_CODE) {
                    case 1:
                    case 2:
                        if (notification.has("click_action_bundle"))
                            handleLaunchBundle(notificationIntent, notification);
                        break;
                }

                int flag;
                // Android S and later require every PendingIntent to state its mutability, so
                // FLAG_MUTABLE is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                } else
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;

                // The notification id is the request code, so each notification gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when the same id is
                // issued again.
                final PendingIntent showActivityIntent = PendingIntent.getBroadcast(context, notificationID, notificationIntent,
                        flag);

                mBuilder.setContentIntent(showActivityIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            NLog.logDebug(NeopushConstants.tag, "Handling Action2");
            try {
                NLog.logDebug(NeopushConstants.tag, "ACTION_TYPE : no_action");
                // issueNotification has already checked that id exists, so this fails only when id
                // is not an integer.
                int notificationID = notification.getInt("id");
                final Intent notificationIntent = new Intent(context, NotificationClickReceiver.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                notificationIntent.putExtra("click_action_type", "no_action");
                notificationIntent.putExtra("click_action", "");
                notificationIntent.putExtra("id", notification.getInt("id"));

                int flag;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                } else
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;

                final PendingIntent showActivityIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationID, notificationIntent,
                        flag);

                mBuilder.setContentIntent(showActivityIntent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handle Dismiss action
     * @param context Context
     * @param mBuilder Notification builder
     * @param notificationID Notification id
     */
    private static void addDismissAction(
            Context context,
            NotificationCompat.Builder mBuilder,
            int notificationID) {

        NLog.print("handleDismissAction");
        // swipe to dismiss intent, to call api on dismiss
        final Intent dismissIntent = new Intent(context, NotificationDismissReceiver.class);
        // The id extra lets NotificationDismissReceiver report which notification was cleared. The
        // click intent uses the same request code but targets a different receiver class, so the
        // two PendingIntents do not replace each other.
        dismissIntent.putExtra("id", notificationID);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // one request code per notification, so each keeps its own id extra
        final PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationID, dismissIntent,
                flag);

        NLog.logDebug(NeopushConstants.tag, "handling dismiss action for " + notificationID);

        mBuilder.setDeleteIntent(dismissPendingIntent);
    }

    /**
     * Handle intent bundle
     * @param notificationIntent Notification intent
     * @param notification Notification data from firebase
     */
    private static void handleLaunchBundle(Intent notificationIntent, JSONObject notification) {
        // On a JSONException an empty string is stored instead, which the click receiver's parser
        // then rejects without adding extras.
        if (notification.has("click_action_bundle")) {
            NLog.print("handleLaunchBundle ");
            try {
                NLog.print("click_action_bundle " +notification.getString("click_action_bundle"));
                notificationIntent.putExtra("click_action_bundle", notification.getString("click_action_bundle"));
            } catch (JSONException e) {
                e.printStackTrace();
                notificationIntent.putExtra("click_action_bundle", "");
            }
        }
    }

    /**
     * Issue notification
     * @param context Context
     * @param data data from firebase
     */
    public static void issueNotification(Context context, String data) {
        NLog.logDebug(NeopushConstants.tag, "issueNotification()");
        try {
            // A string that is not JSON throws JSONException here, and nothing is shown.
            JSONObject notification = new JSONObject(data);

            // A missing id, title or text stops here with InvalidNotificationException, which the
            // catch below only logs.
            if(!hasRequiredFields(notification))
                throw new InvalidNotificationException();

            int notificationID = notification.getInt("id");

            RemoteViews contentView = new RemoteViews( context.getPackageName() , R.layout.remote_top_view);
            RemoteViews contentViewBigText = new RemoteViews( context.getPackageName() , R.layout.remote_top_view);

            // The color is accepted only as exactly six characters without a hash; for example,
            // ff8800 becomes #FF8800 and is applied to the topView background of both views. Any
            // other length is ignored, and the layout's own background stays.
            if (notification.has("bg_color")) {
                try {
                    String bg_color = notification.getString("bg_color");
                    if(bg_color.length() == 6) {
                        String hexColor = "#"+bg_color.toUpperCase();
                        NLog.print("bg_color "+hexColor);

                        // For six characters that are not hex digits, Color.parseColor throws
                        // IllegalArgumentException. That is not a JSONException, so it leaves this
                        // method.
                        contentView.setInt(R.id.topView, "setBackgroundColor", Color.parseColor(hexColor));
                        contentViewBigText.setInt(R.id.topView, "setBackgroundColor", Color.parseColor(hexColor));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Text defaults to the white resource color; text_color follows the same six-character
            // rule as bg_color.
            int text_color = ContextCompat.getColor(context, R.color.white);
            if (notification.has("text_color")) {
                try {
                    String bg_color = notification.getString("text_color");
                    if(bg_color.length() == 6) {
                        String hexColor = "#"+bg_color.toUpperCase();
                        text_color = Color.parseColor(hexColor);
                        NLog.print("text_color "+hexColor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The expanded view shows title, text and optional text2 at 36, 33 and 31 pixels.
            // COMPLEX_UNIT_PX means these sizes are not scaled by screen density.
            contentViewBigText.setTextViewText(R.id.mainTitle, notification.getString("title"));
            contentViewBigText.setTextColor(R.id.mainTitle, text_color);
            contentViewBigText.setTextViewTextSize(R.id.mainTitle, TypedValue.COMPLEX_UNIT_PX, 36f);

            contentViewBigText.setTextViewText(R.id.content, notification.getString("text"));
            contentViewBigText.setTextColor(R.id.content, text_color);
            contentViewBigText.setTextViewTextSize(R.id.content, TypedValue.COMPLEX_UNIT_PX, 33f);

            if(notification.has("text2")) {
                contentViewBigText.setTextViewText(R.id.extra, notification.getString("text2"));
                contentViewBigText.setTextColor(R.id.extra, text_color);
                contentViewBigText.setTextViewTextSize(R.id.extra, TypedValue.COMPLEX_UNIT_PX, 31f);
            } else {
                // Without text2, the extra row is hidden so it takes no space.
                contentViewBigText.setViewVisibility(R.id.extra, View.GONE);
            }
            // The compact view shows only the title, at 33 px, with the content and extra rows
            // hidden.
            contentView.setTextViewText(R.id.mainTitle, notification.getString("title"));
            contentView.setTextColor(R.id.mainTitle, text_color);
            contentView.setTextViewTextSize(R.id.mainTitle, TypedValue.COMPLEX_UNIT_PX, 33f);
            contentView.setViewVisibility(R.id.content, View.GONE);
            contentView.setViewVisibility(R.id.extra, View.GONE);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = buildNotification(mNotificationManager, context, notification.getString("title"),
                    contentView, contentViewBigText);

            // Click and dismiss intents must be set before build(), since the built notification
            // does not see later builder changes.
            addClickAction(context, mBuilder, notification);
            addDismissAction(context, mBuilder, notificationID);
            // Posting under the config id replaces any notification already shown with the same
            // id.
            mNotificationManager.notify(notificationID, mBuilder.build());

        } catch (InvalidNotificationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
