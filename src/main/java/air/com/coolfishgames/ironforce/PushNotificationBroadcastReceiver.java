/*
 * Turns a broadcast carrying "id", "title", "message" and "packgename" extras into a status-bar
 * notification that opens that package's launch activity when tapped. onReceive reads the extras
 * and builds an auto-cancelling notification that plays the default sound and uses the drawable
 * named ironforce_icon. It then wraps the launch intent in a PendingIntent and posts the
 * notification.
 */
package air.com.coolfishgames.ironforce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver
{
	private NotificationManager notificationManager;
	private Notification notification;
	private int id;
	private String title;
	private String message;
	private String packgename;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		id = bundle.getInt("id");
		title = bundle.getString("title");
		message = bundle.getString("message");
		packgename = bundle.getString("packgename");

		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notification = new Notification( context.getResources().getIdentifier("ironforce_icon", "drawable", context.getPackageName()), title, System.currentTimeMillis() );
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		
		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packgename);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Because id is both the request code and the notify id, a second broadcast with the same
		// id replaces the first notification, and FLAG_UPDATE_CURRENT refreshes the existing
		// pending intent.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pendingNotificationIntent );
		notificationManager.notify( id, notification );
	}
}
