/*
 * Builds and posts the ongoing calendar notification with id 999. Its custom layout shows today's
 * Persian date, the matching Gregorian and Hijri dates, and the day number. The text is drawn into
 * bitmaps using a font, size and color taken from NotifyManager, and the bitmaps are placed into
 * RemoteViews image slots. issueNotification drives the flow: it fills the RemoteViews, gets a
 * builder from buildNotification, attaches a tap intent through setContentIntent, and posts the
 * notification. hideNotification cancels the same id.
 */
package ir.obsanor.notify;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;

import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.IslamicDate;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.brarano.persiancalendar.helpers.DateConverter;
import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.ui.activity.StartupActivity;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

public abstract class NotificationCalendar {

    public static String TAG = "NotificationCalendar";

    /**
     * On API 26+ creates the "ObsanorCalendar" channel only if it is missing. An existing channel
     * keeps its importance, since the system does not let an app raise it after creation. The
     * small icon follows today's Persian day.
     */
    public static NotificationCompat.Builder buildNotification(NotificationManager mNotificationManager, final Context context, final RemoteViews views) {
        NotificationCompat.Builder mBuilder = null;
        String mChannelId = "ObsanorCalendar";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotificationManager.getNotificationChannel(mChannelId);
            if (channel == null) {
                channel = new NotificationChannel(mChannelId, mChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        // tempCal is built at call time, so the title and the small icon reflect the day on which
        // the notification is built.
        PersianCalendar tempCal = new PersianCalendar();
        int iconId = getIconRes(tempCal.getPersianDay());
        // setOngoing marks the notification ongoing, and setAutoCancel(false) keeps it posted
        // after a tap.
        mBuilder = new NotificationCompat.Builder(context, mChannelId).setContentTitle(tempCal.getPersianLongDate())
                .setSmallIcon(iconId)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setChannelId(mChannelId)
                .setOngoing(true).setAutoCancel(false)
                .setCustomContentView(views).setShowWhen(true);
        return mBuilder;
    }

    /**
     * Draws str on one line into a bitmap sized to fit it, using the font file that NotifyManager
     * names under the assets fonts folder. The baseline sits at -ascent so ascenders are not
     * clipped. For example, ascent -30.2 and descent 7.9 give baseline 30.2 and height (int)(30.2
     * + 7.9 + 0.5) = 38, and a measured width of 120.4 gives 120. An empty str measures width 0,
     * which Bitmap.createBitmap rejects with an exception.
     */
    public static Bitmap createTextBitmap(Context context, String str, float textSize, int color) {
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + NotifyManager.getInstance(context).getFontType());
        Paint textPaint = new Paint();
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        float baseline = (float) (-textPaint.ascent()); // ascent() is negative
        int width = (int) (textPaint.measureText(str) + 0.5f); // round
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(str, 0, baseline, textPaint);
        return bitmap;
    }

    /**
     * Any exception inside, from a missing view to a failed bitmap, is logged and no notification
     * is posted. Only the background color step has its own catch, so a failure there still lets
     * the rest run.
     */
    public static void issueNotification(final Context context) {
        NLog.logErrorWithTag(TAG, "issueNotification()");
        try {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_calendar);
            try {
                remoteViews.setInt(R.id.layout_notification_calendar_bg, "setBackgroundColor",
                        NotifyManager.getInstance(context).getBgColor());
            } catch (Exception e) {
                e.printStackTrace();
                NLog.logErrorWithTag(TAG, "issueNotification() 111");
            }
            int textColor = NotifyManager.getInstance(context).getTextColor();

            PersianCalendar now = new PersianCalendar();
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // The day of the month doubles as the number drawn in the large icon slot.
            int iconId = now.getPersianDay();
            // The Persian date is converted to a Julian day number to get the Gregorian date, and
            // DateConverter gives the Hijri date from the same Persian date.
            PersianDate iCalendar = new PersianDate(now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
            CivilDate gCalendar = new CivilDate(iCalendar.toJdn());
            IslamicDate hCalendar = DateConverter.toIslamicDate(context, iCalendar);
            String miladi = gCalendar.getDayOfMonth() + " " + gCalendar.getMonthName() + " " + gCalendar.getYear();
            String hijri = hCalendar.getDayOfMonth() + " " + hCalendar.getMonthName() + " " + hCalendar.getYear();
            // Both secondary dates share one line, joined by an Arabic comma.
            String publicEvents = miladi + "، " + hijri;

            remoteViews.setImageViewBitmap(R.id.txt_calendar_gr_date, createTextBitmap(context, NUtilities.toPersianDigits(now.getPersianLongDate()),
                    NUtilities.dpToPx(context, NotifyManager.getInstance(context).getTextSize()), textColor));
            remoteViews.setImageViewBitmap(R.id.txt_calendar_gr_full_date, createTextBitmap(context, NUtilities.toPersianDigits(publicEvents),
                    NUtilities.dpToPx(context, NotifyManager.getInstance(context).getTextSize() - 3), textColor));
            remoteViews.setImageViewBitmap(R.id.txt_calendar_gr_text_icon, createTextBitmap(context, NUtilities.toPersianNumber(iconId),
                    NUtilities.dpToPx(context, NotifyManager.getInstance(context).getTextSize() + 15), textColor));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = buildNotification(notificationManager, context, remoteViews);
            // The same 999 serves as the PendingIntent request code and as the notification id,
            // and hideNotification cancels by that id.
            setContentIntent(context, builder, 999);
            notificationManager.notify(999, builder.build());
            NLog.logErrorWithTag(TAG, "issueNotification() 3333");
        } catch (Exception e) {
            e.printStackTrace();
            NLog.logErrorWithTag(TAG, "issueNotification() 2222");
        }

    }

    /**
     * Maps a Persian day from 1 to 31 onto the icons ic_s1 to ic_s31: day 17 gives index 16, which
     * is ic_s17. A day outside that range throws ArrayIndexOutOfBoundsException.
     */
    private static int getIconRes(int day) {
        int[] dayImages = new int[]{
                R.drawable.ic_s1, R.drawable.ic_s2, R.drawable.ic_s3, R.drawable.ic_s4, R.drawable.ic_s5,
                R.drawable.ic_s6, R.drawable.ic_s7, R.drawable.ic_s8, R.drawable.ic_s9, R.drawable.ic_s10,
                R.drawable.ic_s11, R.drawable.ic_s12, R.drawable.ic_s13, R.drawable.ic_s14, R.drawable.ic_s15,
                R.drawable.ic_s16, R.drawable.ic_s17, R.drawable.ic_s18, R.drawable.ic_s19, R.drawable.ic_s20,
                R.drawable.ic_s21, R.drawable.ic_s22, R.drawable.ic_s23, R.drawable.ic_s24, R.drawable.ic_s25,
                R.drawable.ic_s26, R.drawable.ic_s27, R.drawable.ic_s28, R.drawable.ic_s29, R.drawable.ic_s30,
                R.drawable.ic_s31
        };
        return dayImages[day - 1];
    }

    /**
     * On API 31+ the flag is replaced by FLAG_MUTABLE, because those versions require an explicit
     * mutability flag. FLAG_UPDATE_CURRENT therefore applies only below that level.
     */
    private static void setContentIntent(final Context context, final NotificationCompat.Builder mBuilder,
                                         final int id) {
        try {
            // Open the startup screen when the notification is tapped
            Intent intent = new Intent(context, StartupActivity.class);

            // CLEAR_TOP together with SINGLE_TOP reuses an existing StartupActivity at the top of
            // its task instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE;
            }
            mBuilder.setContentIntent(PendingIntent.getActivity(context, id, intent, flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideNotification(final Context context) {
        NLog.print("hideNotification ");
        NotifyUtil.cancelNotification(context, 999);

    }

    public static class NotificationActionService extends IntentService {
        public NotificationActionService() {
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            intent.getAction();
        }
    }
}
