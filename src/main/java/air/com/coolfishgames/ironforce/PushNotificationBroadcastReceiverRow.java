/*
 * Builds and posts a notification from the same broadcast extras as the shared receiver, but
 * extends BroadcastReceiver directly rather than that class, so a change to either copy does not
 * reach the other. The launch intent for the named package is wrapped in a PendingIntent keyed by
 * id, and the notification is shown under that same id.
 */
package air.com.coolfishgames.ironforce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushNotificationBroadcastReceiverRow extends BroadcastReceiver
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
		
		// getIdentifier resolves the icon by name at run time and returns 0 when no drawable with
		// that name exists in this package.
		notification = new Notification( context.getResources().getIdentifier("ironforce_icon", "drawable", context.getPackageName()), title, System.currentTimeMillis() );
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		
		// FLAG_ACTIVITY_CLEAR_TOP on the launch intent means that tapping the notification brings
		// back an existing instance of the launch activity instead of stacking a new copy on top.
		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packgename);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		notification.setLatestEventInfo(context, title, message, pendingNotificationIntent );
		
		notificationManager.notify( id, notification );
	}
}
