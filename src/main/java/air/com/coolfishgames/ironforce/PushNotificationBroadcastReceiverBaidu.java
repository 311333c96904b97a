/*
 * Empty subclass, so every broadcast is handled by the inherited onReceive.
 */
package air.com.coolfishgames.ironforce;

public class PushNotificationBroadcastReceiverBaidu extends PushNotificationBroadcastReceiver
{

}
