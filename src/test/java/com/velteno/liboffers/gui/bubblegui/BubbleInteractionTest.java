/*
 * Exercises the offer bubbles through touches, frames and messages to the scene nodes: releasing,
 * throwing, popping and swiping bubbles, icon transitions and the corner emitter. Most tests start
 * with showOffersWithTransition, which serves the example feed with the first offer's transition
 * replaced, activates from corner 0 and runs 100 frames, so the first offer rests at CORNER.
 * Frames are stepped by hand with steps, which updates, draws and idles the main looper so posted
 * callbacks run in order. Offers are found in the scenegraph by name, so a bubble that has been
 * removed reads as null.
 */
package com.velteno.liboffers.gui.bubblegui;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.adobe.air.Device;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;
import com.velteno.OffersANE.OffersANE;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.opengl.SpriteArrayOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BubbleInteractionTest
{
  /**
   * Robolectric's 320 x 470 screen less 60 px on each axis gives the resting point for corner 0.
   */
  private static final PointF CORNER = new PointF(260, 410);

  @Rule
  public ServerRule server = new ServerRule();

  private final Device device = new Device();
  private final FRERuntime runtime = new FRERuntime(device.getGame());

  @Before
  public void serve() throws Exception
  {
    DeviceUtils.clearScreenBoundsCache();
    server.serveCopyOf("examples/server");
  }

  @After
  public void closeSession() throws Exception
  {
    // Tests that never open a session still close one here, which the extension must accept.
    call("closeOffersSession");
  }

  private void call(String key, FREObject... args) throws Exception
  {
    runtime.call(OffersANE.class.getName(), "offers", key, args);
    device.await(20);
  }

  /** A session whose first offer (two images) has that icon transition, up in the bottom right corner. */
  private void showOffersWithTransition(String transitionType) throws Exception
  {
    String feed = new String(Files.readAllBytes(Paths.get("examples/server/offers/offersfeed.json")), "UTF-8");
    // The replacement only takes effect if the served feed holds the switch transition in exactly
    // that spacing.
    server.serve("offers/offersfeed.json", feed.replace("\"transitionType\": \"switch\"", "\"transitionType\": \"" + transitionType + "\""));
    call("initialiseOffersSession", FREObject.newObject("universal"), null, FREObject.newObject(1));
    device.awaitUntil(() -> server.requests().size() >= 5);
    device.await(200);
    call("activateOffersUIFromCorner", FREObject.newObject(0));
    steps(100);
  }

  /** Frames of the overlay, as its GL thread would run them. */
  private void steps(int count)
  {
    BubbleViewControllerOpenGLImpl overlay = device.overlay();
    for (int i = 0; i < count; i++)
    {
      overlay.doUIUpdate();
      overlay.doUIDraw();
      // Idling the main looper after each frame runs work the frame posted, such as events sent
      // back to the runtime.
      shadowOf(android.os.Looper.getMainLooper()).idle();
    }
  }

  private static BubbleNodeOpenGLImpl bubble(String offerName)
  {
    // Returns the first bubble whose offer has that name, or null when none is in the scenegraph.
    for (BubbleNodeOpenGLImpl bubble : Scenegraph.getInstance().nodesOfClass(BubbleNodeOpenGLImpl.class))
    {
      if (bubble.getOffer().getName().equals(offerName))
      {
        return bubble;
      }
    }
    return null;
  }

  /** Releases the corner bubble with a tap and lets it float. */
  private BubbleNodeOpenGLImpl releaseCornerBubble()
  {
    // A tap with zero offsets at the corner point; the ten frames let the released bubble move
    // away from the corner.
    device.touch("tap", CORNER.x, CORNER.y, 0, 0);
    steps(10);
    return bubble("Tanks Arena");
  }

  @Test
  public void tapInTheCornerReleasesTheBubbleAndBringsTheNextOffer() throws Exception
  {
    showOffersWithTransition("switch");
    assertTrue("the corner highlight runs", !Scenegraph.getInstance().nodesOfClass(EmitterNode.class).isEmpty());
    // The badge texture is keyed by the remaining count; three offers less the one shown gives
    // badge2.
    assertTrue("the badge counts the offers not shown yet", TextureManager.getInstance().textureForKey("badge2") != null);
    BubbleNodeOpenGLImpl released = releaseCornerBubble();
    assertFalse(released.position().equals(CORNER));
    // A release reports a pause of drawing, then the release itself.
    assertEquals(List.of("pauseDrawing", "offersReleased"), Device.eventCodes(runtime));
    steps(100);
    assertEquals(CORNER, bubble("Sky Planes").position());
  }

  @Test
  public void dragThrowsTheBubbleNoFasterThanTheLimit() throws Exception
  {
    showOffersWithTransition("switch");
    device.touch("drag", CORNER.x, CORNER.y, 60, 60);
    BubbleNodeOpenGLImpl thrown = bubble("Tanks Arena");
    // The drag gives the bubble a speed that must be above zero and at most 1000.
    assertTrue(thrown.velocity().length() > 0 && thrown.velocity().length() <= 1000.0f);
    steps(2);
    assertEquals(List.of("pauseDrawing", "offersReleased"), Device.eventCodes(runtime));
    PointF before = thrown.position();
    steps(300);
    PointF after = thrown.position();
    assertFalse(before.equals(after));
    float radius = thrown.radius();
    // After 300 frames the bubble has moved yet its centre stays at least one radius inside each
    // edge of the 320 x 470 screen.
    assertTrue("floating bubbles stay on screen", after.x >= radius && after.x <= 320 - radius && after.y >= radius && after.y <= 470 - radius);
  }

  /**
   * Down on the bubble, a pan of 30 and then 10 to the left, and the finger lifted 20 further on:
   * the throw is half of that last 20 and 10, 15, at 30 times the speed.
   */
  private float flickSpeed(BubbleNodeOpenGLImpl bubble)
  {
    View view = device.overlay().getChildAt(0);
    PointF at = bubble.position();
    long time = SystemClock.uptimeMillis();
    // Events are 16 ms apart and move left from the bubble's centre by 0, 30, 40 and 60 px.
    int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
    float[] offsets = { 0, 30, 40, 60 };
    for (int i = 0; i < actions.length; i++)
    {
      view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, actions[i], at.x - offsets[i], at.y, 0));
    }
    // The speed is read straight after the up event, before any frame can slow the bubble.
    return bubble.velocity().length();
  }

  @Test
  public void panReleasedInTheCornerOrOnTheWayThereThrowsWithTheFingersLastMove() throws Exception
  {
    showOffersWithTransition("switch");
    // The last two moves are 10 and 20 px; their mean, 15, times 30 gives 450, within a tolerance
    // of 1.
    assertEquals(450, flickSpeed(bubble("Tanks Arena")), 1);
    BubbleNodeOpenGLImpl next = null;
    // Steps until the next offer exists and has come within 310 px, or 200 frames pass, so it is
    // caught still moving in from the right.
    for (int i = 0; i < 200 && (next == null || next.position().x > 310); i++)
    {
      steps(1);
      next = bubble("Sky Planes");
    }
    // Its x is still past the corner's 260, so the flick is tested on a bubble that has not yet
    // arrived.
    assertTrue("on its way to the corner", next.position().x > CORNER.x);
    assertEquals(450, flickSpeed(next), 1);
  }

  @Test
  public void tapOnAFloatingBubblePopsItAndOpensTheOfferWithTheImageShown() throws Exception
  {
    showOffersWithTransition("switch");
    // Twenty extra frames before the release so the icon has been on screen for a while.
    steps(20);
    PointF floating = releaseCornerBubble().position();
    device.touch("tap", floating.x, floating.y, 0, 0);
    steps(1);
    assertFalse("the pop splash runs", Scenegraph.getInstance().nodesOfClass(EmitterNode.class).isEmpty());
    steps(5);
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // The popped offer opens its store link and its bubble leaves the scenegraph.
    assertEquals("market://details?id=com.example.tanksarena", opened.getDataString());
    assertNull(bubble("Tanks Arena"));
    device.awaitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("storeEvent")));
    String storeEvent = server.requests().stream().filter(r -> r.contains("storeEvent")).findFirst().get();
    // The store event request must carry the source and target package ids, the image that was
    // shown and the split group.
    assertTrue(storeEvent, storeEvent.contains("sourceBundleId=air.com.coolfishgames.ironforce&targetBundleId=com.example.tanksarena&imageName=tanks_green&splitGroup=A"));
  }

  @Test
  public void swipeToTheRightSendsTheBubbleOffAndReportsItClosed() throws Exception
  {
    showOffersWithTransition("switch");
    PointF floating = releaseCornerBubble().position();
    // A 150 px drag to the right from the floating bubble's position.
    device.touch("drag", floating.x, floating.y, floating.x + 150, floating.y);
    steps(60);
    assertNull(bubble("Tanks Arena"));
    // The close is checked in the analytics log by its action, category and label.
    assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(item -> item.msg.contains("&ea=close, &ec=Offers, &el=Tanks Arena")));
  }

  @Test
  public void singleImageIconPulsesInTheCorner() throws Exception
  {
    showOffersWithTransition("switch");
    releaseCornerBubble();
    steps(100);
    BubbleNodeOpenGLImpl corner = bubble("Sky Planes");
    float largest = 0;
    // Tracks the largest icon scale over 200 frames; a pulse must exceed the original scale at
    // some point.
    for (int i = 0; i < 200; i++)
    {
      steps(1);
      largest = Math.max(largest, corner.getIconScale().x);
    }
    assertTrue(largest > corner.getOriginalIconScale().x);
  }

  @Test
  public void iconsMoveToTheNextImageByTheOffersTransition() throws Exception
  {
    for (String transition : new String[] { "fade", "flip", "scale" })
    {
      showOffersWithTransition(transition);
      boolean movedOn = false;
      // Waits up to 100 frames for the icon to reach its second image under each transition.
      for (int i = 0; i < 100 && !movedOn; i++)
      {
        steps(1);
        movedOn = bubble("Tanks Arena").getIconIndex() == 1;
      }
      assertTrue(transition, movedOn);
      call("closeOffersSession");
      // Each pass closes the session and empties the cache so the next pass fetches the feed with
      // its new transition.
      com.velteno.liboffers.http.Cache_.getInstance_(device.getGame()).clearCacheOfAllItems();
    }
    showOffersWithTransition("switch");
    steps(20);
    SpriteArrayOpenGLImpl icon = (SpriteArrayOpenGLImpl) bubble("Tanks Arena").getIconSprite();
    // With the switch transition, after 20 more frames the sprite at index 0 has an identifier
    // ending in 1.
    assertTrue(icon.spriteObjectAtIndex(0).getIdentifier().endsWith("1"));
  }

  @Test
  public void lateImageRemakesTheIcon() throws Exception
  {
    showOffersWithTransition("switch");
    BubbleNodeOpenGLImpl shown = bubble("Tanks Arena");
    Object icon = shown.getIconSprite();
    byte[] image = Files.readAllBytes(Paths.get("examples/server/images/tanks_green.png"));
    // Handing the offer its image again, as if a download had just finished, must replace the icon
    // sprite within two frames.
    shown.getOffer().imageDownloadedForUrl(device.getGame(), image, server.baseUrl() + "/images/tanks_green.png");
    steps(2);
    assertNotSame(icon, shown.getIconSprite());
  }

  @Test
  public void greyBackgroundDimsUntilTheFirstRelease() throws Exception
  {
    String feed = new String(Files.readAllBytes(Paths.get("examples/server/offers/offersfeed.json")), "UTF-8");
    server.serve("offers/offersfeed.json", feed.replace("\"greyBackground\": false", "\"greyBackground\": true"));
    call("initialiseOffersSession", FREObject.newObject("universal"), null, FREObject.newObject(1));
    device.awaitUntil(() -> server.requests().size() >= 5);
    device.await(200);
    call("activateOffersUIFromCorner", FREObject.newObject(0));
    // The grey background is on as soon as the UI opens and goes off with the first release.
    assertTrue(device.overlay().backgroundLayerEnabled());
    steps(100);
    releaseCornerBubble();
    assertFalse(device.overlay().backgroundLayerEnabled());
  }

  @Test
  public void emitterStopsWhenToldAndLeavesWhenItsParticlesHaveGone()
  {
    HashMap<String, Object> particles = new HashMap<String, Object>();
    particles.put("identifier", "cornerHighlight");
    // Each particle lasts 0.5 s and the emitter itself has no end until told.
    particles.put("duration", 0.5f);
    HashMap<String, Object> data = new HashMap<String, Object>();
    data.put("position", new PointF(100, 100));
    data.put("objectProperties", particles);
    data.put("duration", Float.MAX_VALUE);
    data.put("numberOfObjectsToEmitPerSecond", 10.0f);
    data.put("maximumNumberOfObjectsActive", 2);
    data.put("maximumNumberOfObjectsToEmit", 1000);
    data.put("diameter", 20.0f);
    EmitterNode emitter = (EmitterNode) Scenegraph.getInstance().createNode(EmitterNode.class.getName(), true, data, device.getGame());
    for (int i = 0; i < 60; i++)
    {
      Scenegraph.getInstance().update(1 / 60.0, 1.0);
    }
    // One second of updates at 10 per second would emit ten particles, but no more than two may be
    // active at once.
    assertEquals("never more than the most active at once", 2, emitter.activeParticleCount());
    HashMap<String, Object> stop = new HashMap<String, Object>();
    // A message with zero duration stops emitting; the node stays until its particles have
    // expired.
    stop.put("duration", 0.0f);
    emitter.processMessage(stop);
    // Forty updates, about 0.67 s, outlast the 0.5 s particle life, so the emitter is removed.
    for (int i = 0; i < 40; i++)
    {
      Scenegraph.getInstance().update(1 / 60.0, 1.0);
    }
    assertTrue(emitter.isRemoved());
    assertTrue(Scenegraph.getInstance().nodesOfClass(EmitterNode.class).isEmpty());
  }

  @Test
  public void movingBeyondTheTouchSlopIsAPanNotATap()
  {
    ViewConfiguration configuration = ViewConfiguration.get(device.getGame());
    List<String> seen = new ArrayList<String>();
    com.velteno.liboffers.gui.interaction.gestures.GestureEvents record = (GestureRecognizer g) -> seen.add(g.getClass().getSimpleName());
    TapGestureRecognizer tap = new TapGestureRecognizer(record, configuration);
    PanGestureRecognizer pan = new PanGestureRecognizer(record, configuration);
    // The slop comes from the platform's view configuration, so the distances below scale with it.
    float slop = configuration.getScaledTouchSlop();
    long time = SystemClock.uptimeMillis();
    // First a move of half the slop, which must still be a tap, then a move of twice the slop,
    // which must be a pan.
    for (MotionEvent event : new MotionEvent[] {
        MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0),
        MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100 + slop / 2, 100, 0),
        MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100 + slop / 2, 100, 0),
        MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_DOWN, 100, 100, 0),
        MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 100 + slop * 2, 100, 0),
        MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100 + slop * 2, 100, 0) })
    {
      tap.onTouchEvent(event);
      pan.onTouchEvent(event);
    }
    // Only one recognition per gesture may be recorded, in that order.
    assertEquals(List.of("TapGestureRecognizer", "PanGestureRecognizer"), seen);
  }
}
