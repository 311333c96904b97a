/*
 * Drives the offers extension through the AIR runtime against a local server serving the example
 * feed, and checks where the bubble overlay puts the first offer and how it reacts to settings.
 * Each test starts from a session initialised in @Before, after the server has seen at least five
 * requests, and closes it in @After. call adds a 20 ms wait after each function so posted work can
 * run before the checks.
 */
package com.velteno.liboffers.gui;

import android.graphics.PointF;

import com.adobe.air.Device;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;
import com.velteno.OffersANE.OffersANE;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfferGuiImplTest
{
  /** Robolectric's screen is 320 x 470; a 40 px bubble sits 60 px in from the corner's edges. */
  private static final PointF[] CORNERS = { new PointF(260, 410), new PointF(260, 60), new PointF(60, 60), new PointF(60, 410) };

  @Rule
  public ServerRule server = new ServerRule();

  private final Device device = new Device();
  private final FRERuntime runtime = new FRERuntime(device.getGame());

  @Before
  public void initialiseSession() throws Exception
  {
    DeviceUtils.clearScreenBoundsCache();
    server.serveCopyOf("examples/server");
    call("initialiseOffersSession", FREObject.newObject("universal"), null, FREObject.newObject(1));
    // Five requests are waited for, then 200 ms more, so the responses are handled before any test
    // activates the UI.
    device.awaitUntil(() -> server.requests().size() >= 5);
    device.await(200);
  }

  @After
  public void closeSession() throws Exception
  {
    call("closeOffersSession");
  }

  private void call(String key, FREObject... args) throws Exception
  {
    runtime.call(OffersANE.class.getName(), "offers", key, args);
    device.await(20);
  }

  private static PointF bubblePosition()
  {
    // Reads the position of the first bubble node in the scenegraph; it throws if none exists yet.
    return Scenegraph.getInstance().nodesOfClass(BubbleNodeOpenGLImpl.class).get(0).position();
  }

  @Test
  public void firstOfferComesToEachCornerAfterTheIntroDelay() throws Exception
  {
    // Corner indices 0 to 3 each map to the matching entry of CORNERS, and every pass closes the
    // UI before opening the next.
    for (int corner = 0; corner < CORNERS.length; corner++)
    {
      call("activateOffersUIFromCorner", FREObject.newObject(corner));
      assertTrue(device.overlay().getChildAt(0) instanceof BubbleView);
      device.frames(25);
      PointF start = bubblePosition();
      assertTrue("still beyond the screen's edge during the intro delay", start.x < 0 || start.x > 320);
      device.frames(100);
      assertEquals(CORNERS[corner], bubblePosition());

      call("deactivateOffersUI");
      device.frames(30);
      assertNull(device.overlay());
      // Closing the overlay must leave a null overlay and report exactly a pause then a restart of
      // the game's drawing.
      assertEquals(List.of("pauseDrawing", "restartDrawing"), Device.eventCodes(runtime));
    }
  }

  @Test
  public void aFeedArrivingAfterActivationSetsTheIntroDelayAndGreyBackground() throws Exception
  {
    call("closeOffersSession");
    // The cache is emptied so the new session fetches the changed feed from the server instead of
    // reusing the one stored by @Before.
    Cache_.getInstance_(device.getGame()).clearCacheOfAllItems();
    String feed = new String(Files.readAllBytes(Paths.get("examples/server/offers/offersfeed.json")), "UTF-8");
    server.serve("offers/offersfeed.json", feed.replace("\"greyBackground\": false", "\"greyBackground\": true"));
    // Both functions go straight to the runtime without call's wait, so the UI is activated before
    // the feed has arrived.
    runtime.call(OffersANE.class.getName(), "offers", "initialiseOffersSession", FREObject.newObject("universal"), null, FREObject.newObject(1));
    runtime.call(OffersANE.class.getName(), "offers", "activateOffersUIFromCorner", FREObject.newObject(0));
    assertFalse(device.overlay().backgroundLayerEnabled());
    // Ten requests are five from @Before plus five for this session.
    device.awaitUntil(() -> server.requests().size() >= 10);
    device.await(200);
    assertTrue(device.overlay().backgroundLayerEnabled());
    device.frames(25);
    // The feed's settings still hold the first offer beyond the right edge during the intro delay.
    assertTrue("still beyond the screen's edge during the intro delay", bubblePosition().x > 320);
  }

  @Test
  public void frameIntervalSetsHowFarEachUpdateMoves() throws Exception
  {
    call("activateOffersUIFromCorner", FREObject.newObject(0));
    call("setOffersFrameInterval", FREObject.newObject(0));
    device.frames(40);
    // 40 updates of 1/60 s come to about 0.67 s; 15 more of 3/60 s add 0.75 s, about 1.42 s in
    // all, which passes the 1 s delay.
    assertTrue("40 updates of 1/60 s are within the 1 s intro delay", bubblePosition().x > 320);
    call("setOffersFrameInterval", FREObject.newObject(2));
    device.frames(15);
    assertTrue("15 updates of 3/60 s end it", bubblePosition().x < 320);
    call("setOffersUpdateMethod", FREObject.newObject(1));
    assertEquals("linked to the draw, the interval is LOW", OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW, device.overlay().frameInterval());
  }
}
