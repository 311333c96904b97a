/*
 * Runs the "offers" context of OffersANE through FRERuntime.call while the rule's server answers
 * and records feed, image and event requests. The tests then check three things: which requests
 * reached the server, which status events the context sent, and what the "GoogleAnalytics" log tag
 * captured. Work started by a call finishes on other threads and on the main looper. So each call
 * is followed by a short await, and later outcomes are polled with awaitUntil. awaitUntil returns
 * quietly after 5 s, which leaves the assertion after it to report a timeout. Each test sets up
 * what the server serves before it initialises the session.
 */
package com.velteno.OffersANE;

import com.adobe.air.Device;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersContextTest
{
  private static final String ANE = OffersANE.class.getName();

  @Rule
  public ServerRule server = new ServerRule();

  private final Device device = new Device();
  private final FRERuntime runtime = new FRERuntime(device.getGame());

  /**
   * The 50 ms Device.await after each call runs the main looper and gives background downloads
   * time to start, before the caller looks at events or requests.
   */
  private FREObject call(String key, FREObject... args) throws Exception
  {
    FREObject result = runtime.call(ANE, "offers", key, args);
    device.await(50);
    return result;
  }

  private void initialise() throws Exception
  {
    call("initialiseOffersSession", FREObject.newObject("universal"), null, FREObject.newObject(1));
  }

  /**
   * Matching is by substring over each recorded request, in the order they arrived. "offersfeed"
   * therefore counts feed requests of any path, and "/images/" counts every image fetch.
   */
  private List<String> requestsFor(String path)
  {
    List<String> found = new ArrayList<String>();
    for (String request : server.requests())
    {
      if (request.contains(path))
      {
        found.add(request);
      }
    }
    return found;
  }

  /**
   * Each log message under that tag is one hit, kept in log order. The tests look for parameters
   * such as "&ea=" and "&t=" inside the message text.
   */
  private static List<String> analyticsHits()
  {
    List<String> hits = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
    {
      hits.add(item.msg);
    }
    return hits;
  }

  /**
   * The copied example folder is served first, and then the feed alone is overridden. The replace
   * matches only the exact text "telemetryStreams": "evo" with that spacing. If the example feed
   * differs, the feed is served unchanged and the stream tests check the example's own value.
   */
  private void serveFeedWithStreams(String streams) throws Exception
  {
    server.serveCopyOf("examples/server");
    // The path is relative to the working directory, so these tests must run from the project
    // root.
    String feed = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/server/offers/offersfeed.json")), "UTF-8");
    server.serve("offers/offersfeed.json", feed.replace("\"telemetryStreams\": \"evo\"", "\"telemetryStreams\": \"" + streams + "\""));
  }

  @Test
  public void initialiseDownloadsTheFeedAndImagesAndPostsTheSessionStart() throws Exception
  {
    server.serveCopyOf("examples/server");
    assertTrue(call("isSupported").getAsBool());
    initialise();
    device.awaitUntil(() -> !requestsFor("startEvent").isEmpty() && requestsFor("/images/").size() == 4);
    // The full path pins every segment the session puts into the feed URL, so a change to any one
    // of them makes this count 0.
    assertEquals(1, requestsFor("/offers/offersfeed/2.1/android;manufacturer=robolectric;model=robolectric;api=35/3.2/"
        + "air.com.coolfishgames.ironforce/2.4.1/320x470/en/googleplay/US/").size());
    assertEquals(4, requestsFor("/images/").size());
    assertTrue(requestsFor("startEvent").get(0).contains("targetBundleId=air.com.coolfishgames.ironforce"));

    // Closing sends exactly one "offersClosed" event, and eventCodes also drains it. Reopening
    // then sends a second start event without fetching the feed or the four images again, so the
    // counts stay at 1 and 4.
    call("closeOffersSession");
    assertEquals(List.of("offersClosed"), Device.eventCodes(runtime));
    initialise();
    device.awaitUntil(() -> requestsFor("startEvent").size() == 2);
    assertEquals("a second session is served from the cache", 1, requestsFor("offersfeed").size());
    assertEquals(4, requestsFor("/images/").size());
    assertEquals(2, requestsFor("startEvent").size());
  }

  @Test
  public void anExpiredFeedIsDownloadedAgain() throws Exception
  {
    server.serveCopyOf("examples/server");
    initialise();
    device.awaitUntil(() -> requestsFor("/images/").size() == 4);
    call("closeOffersSession");
    Cache cache = Cache_.getInstance_(device.getGame());
    // The item is put back unchanged, but its expiry is now one second in the past. The next
    // initialise finds it expired and fetches the feed again, which makes two feed requests in
    // all.
    cache.replaceCacheItemForId("offers", (java.io.Serializable) cache.getCacheItemForId("offers"), new Date(System.currentTimeMillis() - 1000));
    initialise();
    device.awaitUntil(() -> requestsFor("offersfeed").size() == 2);
    assertEquals(2, requestsFor("offersfeed").size());
  }

  @Test
  public void frameIntervalAndUpdateMethodReachTheOverlay() throws Exception
  {
    server.serveCopyOf("examples/server");
    initialise();
    device.awaitUntil(() -> requestsFor("/images/").size() == 4);
    call("activateOffersUIFromCorner", FREObject.newObject(0));
    // Opening the overlay sends one "pauseDrawing" event. device.overlay() then finds the overlay
    // among the game's content children.
    assertEquals(List.of("pauseDrawing"), Device.eventCodes(runtime));
    BubbleViewControllerOpenGLImpl overlay = device.overlay();
    assertEquals(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_MEDIUM, overlay.frameInterval());
    // The same argument, 2, gives HIGH here but LOW once the update method is set to 1
    // (LINKED_TO_DRAW). The mapping from argument to interval therefore depends on the update
    // method set earlier, and swapping these calls changes the expected values.
    call("setOffersFrameInterval", FREObject.newObject(2));
    assertEquals(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_HIGH, overlay.frameInterval());
    call("setOffersUpdateMethod", FREObject.newObject(1));
    assertEquals(OfferSession.OffersUpdateMethod.LINKED_TO_DRAW, overlay.updateMethod());
    call("setOffersFrameInterval", FREObject.newObject(2));
    assertEquals("linked to the draw, updates stay at every frame",
        OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW, overlay.frameInterval());
    call("closeOffersSession");
  }

  @Test
  public void conversionStreamPostsTheStartEventAndNothingToAnalytics() throws Exception
  {
    serveFeedWithStreams("o");
    initialise();
    device.awaitUntil(() -> !requestsFor("startEvent").isEmpty());
    assertEquals(1, requestsFor("startEvent").size());
    assertEquals(List.of(), analyticsHits());
  }

  @Test
  public void analyticsStreamsSendEventsAndPageViewsButNoConversion() throws Exception
  {
    serveFeedWithStreams("ev");
    initialise();
    device.awaitUntil(() -> analyticsHits().size() == 2);
    // awaitUntil stops as soon as two hits exist. The extra 300 ms shows that no third hit arrives
    // late.
    device.await(300);
    assertEquals(2, analyticsHits().size());
    assertTrue(analyticsHits().get(0).contains("&ea=sessionStart"));
    assertTrue(analyticsHits().get(1).contains("&t=screenview"));
    assertEquals(List.of(), requestsFor("startEvent"));
  }

  @Test
  public void aWebOfferOpensItsPageWithNoStoreEventUnderTheConversionStream() throws Exception
  {
    server.serveCopyOf("examples/server");
    String feed = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/server/offers/offersfeed.json")), "UTF-8");
    // The replace swaps one store offer for a web link and needs the exact text of the example
    // feed. Without a match, "Tanks Arena" stays a store offer and the page assertion fails.
    server.serve("offers/offersfeed.json", feed.replace("\"type\": \"googleplay\", \"targetBundleId\": \"com.example.tanksarena\"",
        "\"type\": \"weblink\", \"href\": \"https://tanks.example.com/\""));
    List<Throwable> crashes = new ArrayList<Throwable>();
    Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
    // Exceptions thrown on background threads would otherwise go unseen by this test. They are
    // collected here so the test can assert there were none. The finally block puts the previous
    // handler back for the tests that run after this one.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    try
    {
      initialise();
      device.awaitUntil(() -> requestsFor("/images/").size() == 4);
      call("activateOffersUIFromCorner", FREObject.newObject(0));
      // Bubbles move only while Device.frames runs updates and draws, so frames are driven before
      // each tap. Each tap reads the bubble's position again at that moment, because the bubble
      // may have moved.
      device.frames(100);
      device.touch("tap", device.bubblePosition("Tanks Arena").x, device.bubblePosition("Tanks Arena").y, 0, 0);
      device.frames(10);
      device.touch("tap", device.bubblePosition("Tanks Arena").x, device.bubblePosition("Tanks Arena").y, 0, 0);
      device.frames(10);
      device.await(300);
      // The page start is recorded on the application rather than on the game activity, so the
      // intent is read from the application's shadow.
      assertEquals("https://tanks.example.com/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
      assertTrue(analyticsHits().stream().anyMatch(hit -> hit.contains("&ea=webpageOpen")));
      assertEquals(List.of(), requestsFor("storeEvent"));
      assertEquals(List.of(), crashes);
    }
    finally
    {
      Thread.setDefaultUncaughtExceptionHandler(android);
    }
  }

  @Test
  public void feedErrorsAreTriedThreeTimes() throws Exception
  {
    // This test sets up nothing to serve. The feed is asked for three times, and the 300 ms wait
    // shows no fourth try follows. With no feed, no images are fetched.
    initialise();
    device.awaitUntil(() -> requestsFor("offersfeed").size() == 3);
    device.await(300);
    assertEquals(3, requestsFor("offersfeed").size());
    assertEquals(List.of(), requestsFor("/images/"));
  }

  @Test
  public void noConversionAnswerCountsAsSuccess()
  {
    ConversionControllerImpl_ conversions = ConversionControllerImpl_.getInstance_(device.getGame());
    // The controller is pointed at the offers server URL from the system property. The callback is
    // checked right after postStartEvent with no wait, so the test expects the post to finish
    // before the call returns.
    conversions.updateConversionServerUrl(System.getProperty("velteno.offersServerUrl"));
    CallbackContainer<ConversionResponse> callback = new CallbackContainer<ConversionResponse>();
    conversions.postStartEvent(callback, "tracking-1", "com.example.game");
    assertTrue(callback.isSuccess());
    assertEquals(null, callback.getReason());
  }
}
