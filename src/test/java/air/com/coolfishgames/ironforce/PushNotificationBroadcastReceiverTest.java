/*
 * Robolectric test that sends the broadcast the push receiver listens for, named by the package,
 * then checks the notification it posts and the intent a tap on it would start.
 */
package air.com.coolfishgames.ironforce;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adobe.air.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationBroadcastReceiverTest
{
  @Test
  public void broadcastPostsANotificationWhoseTapOpensTheApp()
  {
    Context context = RuntimeEnvironment.getApplication();
    context.sendBroadcast(new Intent(context.getPackageName()).putExtra("id", 7).putExtra("title", "Base attacked")
        .putExtra("message", "Defend it now").putExtra("packgename", context.getPackageName()));
    // The broadcast is delivered on the main looper, so the looper must be idled before the
    // notification can be read.
    shadowOf(Looper.getMainLooper()).idle();

    // The notification is looked up by the "id" extra, 7, so the receiver must post it under that
    // id.
    Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(7);
    assertEquals("Base attacked", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Defend it now", notification.extras.getString(Notification.EXTRA_TEXT));
    assertNotEquals(0, notification.getSmallIcon().getResId());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(AppEntry.class.getName(), tap.getComponent().getClassName());
    // Masking the flags checks only that CLEAR_TOP is set, whatever other flags the tap intent
    // carries.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }
}
