/*
 * Native function that cancels scheduled alarms whose broadcast intent has the action given as the
 * second argument. It rebuilds one PendingIntent for each request code from 1 up to, but not
 * including, the first argument. For example, id 4 cancels codes 1, 2 and 3.
 */
package air.com.coolfishgames.ironforce;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class RemoveNotification implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// If reading the arguments throws before id is set, id stays 0 and the loop runs zero
		// times.
		int id = 0;
		String packgename = "";
		try {
			id = args[0].getAsInt();
			packgename = args[1].getAsString();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (FRETypeMismatchException e1) {
			e1.printStackTrace();
		} catch (FREInvalidObjectException e1) {
			e1.printStackTrace();
		} catch (FREWrongThreadException e1) {
			e1.printStackTrace();
		}

		try {
			AlarmManager am = (AlarmManager)context.getActivity().getSystemService(Context.ALARM_SERVICE);
			for(int i = 1; i < id; i++){
				Intent intent = new Intent(packgename);
				// AlarmManager.cancel only removes an alarm whose PendingIntent matches this
				// request code and an intent with the same action, so these values must mirror how
				// the alarm was scheduled.
				PendingIntent pr = PendingIntent.getBroadcast(context.getActivity(), i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
