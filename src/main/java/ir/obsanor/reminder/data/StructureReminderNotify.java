/*
 * Carries the settings for one notification in public fields that callers fill in. The constructor
 * sets importance to IMPORTANCE_HIGH only on API 26 and later, leaving it 0 below that, and
 * defaults the tag to empty and the sound to the system default notification sound.
 */
package ir.obsanor.reminder.data;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import ir.obsanor.R;

public class StructureReminderNotify {
	public String title ;
	public String text  ;
	public int importance  ;
	public int iconResId  = R.drawable.ic_notify ;
	public String tag  ;
	public int priority  = 2 ;
	public boolean ongoing  = false ;
	public RemoteViews remoteViews ;
	public Uri soundUri;
	public PendingIntent contentIntent;

	public StructureReminderNotify() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			importance = NotificationManager.IMPORTANCE_HIGH;
		}
		tag = "" ;
		contentIntent = null;
		soundUri = Settings.System.DEFAULT_NOTIFICATION_URI ;

	}
}
