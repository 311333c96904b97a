package com.adobe.air;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.fre.FRERuntime;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android and the player do in the examples: starts the activities the game asks for, shows
 * their texts, touches their views by id name, and runs the stand-in server.
 */
public class Device
{
  private final Activity game;
  private Activity screen;
  private BubbleViewControllerOpenGLImpl surface;
  private StandInServer server;
  private Dialog dialog;

  public Device()
  {
    game = Robolectric.buildActivity(AppEntry.class).setup().get();
  }

  public Activity getGame()
  {
    return game;
  }

  /** The codes of the status events the runtime's first context has sent since the last call. */
  public static List<String> eventCodes(FRERuntime runtime)
  {
    List<String> codes = new ArrayList<String>();
    for (String[] event : runtime.getContexts().values().iterator().next().takeStatusEvents())
    {
      codes.add(event[0]);
    }
    return codes;
  }

  /** Lets background work and the main thread run for that long. */
  public void await(long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    do
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    while (System.currentTimeMillis() < end);
  }

  /** Lets background work and the main thread run until the condition holds, for 5 s at most. */
  public void awaitUntil(Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.call() && System.currentTimeMillis() < end)
    {
      await(20);
    }
  }

  /** Serves that data folder on loopback and points the settings at it. */
  public void startServer(String dataDir) throws Exception
  {
    server = new StandInServer(new java.io.File(dataDir));
    server.start();
    System.setProperty("velteno.termsServerUrl", server.getBaseUrl());
    System.setProperty("velteno.offersServerUrl", server.getBaseUrl());
    System.out.println("SERVER listening at " + server.getBaseUrl() + " for " + dataDir);
  }

  public void stopServer()
  {
    if (server != null)
    {
      server.stop();
    }
  }

  /** The bubble overlay over the game, or null when the offers GUI is not up. */
  public BubbleViewControllerOpenGLImpl overlay()
  {
    ViewGroup content = game.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++)
    {
      if (content.getChildAt(i) instanceof BubbleViewControllerOpenGLImpl)
      {
        return (BubbleViewControllerOpenGLImpl) content.getChildAt(i);
      }
    }
    return null;
  }

  /**
   * Drives that many frames of the offers overlay as the GL thread would: the surface first, then
   * an update and a draw each frame. Prints where each bubble is.
   */
  public void frames(int count)
  {
    BubbleViewControllerOpenGLImpl overlay = overlay();
    if (overlay == null)
    {
      System.out.println("FRAMES no offers overlay");
      return;
    }
    if (overlay != surface)
    {
      RectF screen = DeviceUtils.screenbounds(game);
      overlay.onSurfaceChanged(null, (int) screen.width(), (int) screen.height());
      surface = overlay;
    }
    for (int i = 0; i < count && overlay() != null; i++)
    {
      overlay.doUIUpdate();
      overlay.doUIDraw();
      shadowOf(Looper.getMainLooper()).idle();
    }
    for (BubbleNodeOpenGLImpl bubble : Scenegraph.getInstance().nodesOfClass(BubbleNodeOpenGLImpl.class))
    {
      System.out.println("BUBBLE " + bubble.getOffer().getName() + " at " + bubble.position() + " alpha " + bubble.alphaMultiplier());
    }
  }

  /** Where the bubble of the offer with that name is now. */
  public PointF bubblePosition(String offerName)
  {
    for (BubbleNodeOpenGLImpl bubble : Scenegraph.getInstance().nodesOfClass(BubbleNodeOpenGLImpl.class))
    {
      if (bubble.getOffer().getName().equals(offerName))
      {
        return bubble.position();
      }
    }
    throw new IllegalArgumentException("No bubble for " + offerName);
  }

  /** A touch on the overlay at x, y: "tap", or "drag" to x2, y2 in ten moves. */
  public void touch(String action, float x, float y, float x2, float y2)
  {
    View view = overlay().getChildAt(0);
    long time = SystemClock.uptimeMillis();
    boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    float endX = x;
    float endY = y;
    if (action.equals("drag"))
    {
      for (int i = 1; i <= 10; i++)
      {
        endX = x + (x2 - x) * i / 10;
        endY = y + (y2 - y) * i / 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, endX, endY, 0));
      }
    }
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, endX, endY, 0));
    System.out.println("TOUCH " + action + " at " + x + "," + y + (taken ? " taken by a bubble" : " left to the game"));
  }

  /** Starts the activities asked for, as Android would, and prints the screen each shows and a dialog left showing. */
  public void startActivities() throws ClassNotFoundException
  {
    Activity from = screen != null && !screen.isFinishing() ? screen : game;
    for (Activity asker : new Activity[] { game, from })
    {
      Intent intent;
      while ((intent = shadowOf(asker).getNextStartedActivity()) != null)
      {
        System.out.println("STARTED " + intent + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(game.getPackageName()))
        {
          screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
              .setup().get();
          printScreen();
        }
      }
    }
    if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing())
    {
      dialog = ShadowDialog.getLatestDialog();
      System.out.println("DIALOG");
      print(dialog.getWindow().getDecorView());
    }
  }

  /** "seek NAME N", "click NAME" or "back" on the screen shown last. */
  public void touch(String action, String name, String value) throws Exception
  {
    if (action.equals("back"))
    {
      screen.onBackPressed();
    }
    else
    {
      View view = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
      if (action.equals("seek"))
      {
        ((SeekBar) view).setProgress(Integer.parseInt(value));
      }
      else
      {
        view.performClick();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    Integer dialogId = shadowOf(screen).getLastShownDialogId();
    if (dialogId != null)
    {
      // Robolectric's showDialog calls only onCreateDialog(int); Android calls onCreateDialog(int, Bundle).
      Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
      create.setAccessible(true);
      dialog = (Dialog) create.invoke(screen, dialogId, null);
      dialog.show();
      System.out.println("DIALOG " + dialogId);
      print(dialog.getWindow().getDecorView());
    }
    System.out.println(screen.isFinishing() ? "SCREEN closed" : "SCREEN");
    printScreen();
    startActivities();
  }

  private void printScreen()
  {
    if (!screen.isFinishing())
    {
      print(screen.getWindow().getDecorView());
    }
  }

  private static void print(View view)
  {
    if (view.getVisibility() != View.VISIBLE)
    {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
    {
      TextView text = (TextView) view;
      StringBuilder links = new StringBuilder();
      for (URLSpan link : text.getUrls())
      {
        links.append(" [link ").append(link.getURL()).append(']');
      }
      String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "text";
      System.out.println("  " + name + (view.isEnabled() ? "" : " (disabled)") + ": " + text.getText() + links);
    }
    if (view instanceof SeekBar)
    {
      System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((SeekBar) view).getProgress()
          + " of " + ((SeekBar) view).getMax());
    }
    if (view instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
