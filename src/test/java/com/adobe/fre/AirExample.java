package com.adobe.fre;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;

import com.adobe.air.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example start: does the AIR runtime's part under Robolectric. Reads the calls file named by
 * -Dcalls, one call a line: extension class, context type, function key, arguments
 * ("quoted strings", true/false, whole numbers, decimals, null, other words as strings).
 * Other lines: "server DIR" serves that folder from the stand-in server; "wait MS" lets background
 * work and the main thread run; "broadcast ACTION name value ..." sends a broadcast with those
 * extras; "seek ID N", "click ID" and "back" are the player's touches on the screen shown last;
 * "frames N" drives N frames of the offers overlay; "tap X Y" and "drag X Y X2 Y2" touch it, as do
 * "tap "OFFER"" and "drag "OFFER" DX DY" at that offer's bubble.
 * Starts the activities asked for, and prints each result, status event, screen and dialog.
 * Not matched by Surefire's default includes: run it with -Dtest=AirExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample
{
  private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

  @Test
  public void run() throws Exception
  {
    ShadowLog.stream = System.out;
    Device device = new Device();
    FRERuntime runtime = new FRERuntime(device.getGame());
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
    {
      List<Object> tokens = tokens(line.trim());
      if (tokens.isEmpty() || line.trim().startsWith("#"))
      {
        continue;
      }
      String first = tokens.get(0).toString();
      if (first.equals("server"))
      {
        device.startServer(tokens.get(1).toString());
      }
      else if (first.equals("wait"))
      {
        device.await(Long.parseLong(tokens.get(1).toString()));
      }
      else if (first.equals("broadcast"))
      {
        broadcast(device, tokens);
      }
      else if (first.equals("frames"))
      {
        device.frames(Integer.parseInt(tokens.get(1).toString()));
      }
      else if (first.equals("tap") || first.equals("drag"))
      {
        // Either coordinates, or a "bubble name" whose current place is used, with a drag's offset
        int named = tokens.get(1) instanceof StringBuilder ? 1 : 0;
        float[] at = new float[4];
        for (int i = 1 + named; i < tokens.size(); i++)
        {
          at[i - 1 + named] = Float.parseFloat(tokens.get(i).toString());
        }
        if (named == 1)
        {
          PointF bubble = device.bubblePosition(tokens.get(1).toString());
          at = new float[] { bubble.x, bubble.y, bubble.x + at[2], bubble.y + at[3] };
        }
        device.touch(first, at[0], at[1], at[2], at[3]);
      }
      else if (first.equals("seek") || first.equals("click") || first.equals("back"))
      {
        device.touch(first, tokens.size() > 1 ? tokens.get(1).toString() : null, tokens.size() > 2 ? tokens.get(2).toString() : null);
      }
      else
      {
        FREObject[] args = new FREObject[tokens.size() - 3];
        for (int i = 0; i < args.length; i++)
        {
          args[i] = toObject(tokens.get(i + 3));
        }
        FREObject result = runtime.call(first, tokens.get(1).toString(), tokens.get(2).toString(), args);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("RESULT " + tokens.get(1) + "." + tokens.get(2) + " -> " + result);
        device.startActivities();
      }
      printEvents(runtime);
    }
    runtime.dispose();
    device.stopServer();
  }

  /** "broadcast ACTION name value ...": sends the broadcast with those extras, prints the notifications posted. */
  private static void broadcast(Device device, List<Object> tokens)
  {
    Intent intent = new Intent(tokens.get(1).toString());
    for (int i = 2; i + 1 < tokens.size(); i += 2)
    {
      Object value = tokens.get(i + 1);
      if (value instanceof String && ((String) value).matches("-?\\d+"))
      {
        intent.putExtra(tokens.get(i).toString(), Integer.parseInt((String) value));
      }
      else
      {
        intent.putExtra(tokens.get(i).toString(), value.toString());
      }
    }
    device.getGame().sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
    for (Notification n : shadowOf(device.getGame().getSystemService(NotificationManager.class)).getAllNotifications())
    {
      System.out.println("NOTIFICATION " + n.extras.getString(Notification.EXTRA_TITLE) + ": "
          + n.extras.getString(Notification.EXTRA_TEXT) + " -> tap opens " + shadowOf(n.contentIntent).getSavedIntent());
    }
  }

  private static void printEvents(FRERuntime runtime)
  {
    for (Map.Entry<String, FREContext> context : runtime.getContexts().entrySet())
    {
      for (String[] event : context.getValue().takeStatusEvents())
      {
        System.out.println("EVENT " + context.getKey() + " code=" + event[0] + " level=" + event[1]);
      }
    }
  }

  private static List<Object> tokens(String line)
  {
    List<Object> tokens = new ArrayList<Object>();
    Matcher m = TOKEN.matcher(line);
    while (m.find())
    {
      tokens.add(m.group(1) != null ? new StringBuilder(m.group(1)) : m.group(2));
    }
    return tokens;
  }

  private static FREObject toObject(Object token) throws FREWrongThreadException
  {
    String text = token.toString();
    if (token instanceof StringBuilder)
    {
      return FREObject.newObject(text);
    }
    if (text.equals("null"))
    {
      return null;
    }
    if (text.equals("true") || text.equals("false"))
    {
      return FREObject.newObject(Boolean.parseBoolean(text));
    }
    if (text.matches("-?\\d+"))
    {
      return FREObject.newObject(Integer.parseInt(text));
    }
    if (text.matches("-?\\d*\\.\\d+"))
    {
      return FREObject.newObject(Double.parseDouble(text));
    }
    return FREObject.newObject(text);
  }
}
