/*
 * Plain JUnit checks on Stopwatch with no Android runtime. They cover the order rules of start,
 * split, stop and rewind, measured against the real clock with sleeps, as well as the time and
 * split text formats and the four comparators. The helper builds a Stopwatch from the same fields
 * a stored line holds.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * Stopwatch's state rules and formats, and the sort orders.
 */
public class StopwatchRulesTest {

  private static Stopwatch stopwatch(String name, long initial, long paused, int status, Long... splits) {
    return new Stopwatch(name, initial, paused, status, new ArrayList<Long>(Arrays.asList(splits)));
  }

  @Test
  public void startSplitStopRewind() throws Exception {
    Stopwatch stopwatch = new Stopwatch();
    // From zero, split and stop have no effect, so rewind still finds an empty zero-state
    // stopwatch.
    stopwatch.split();
    stopwatch.stop();
    stopwatch.rewind();
    assertEquals(Stopwatch.ZERO, stopwatch.getStatus());
    assertTrue(stopwatch.getSplits().isEmpty());

    stopwatch.start();
    long started = stopwatch.getInitialTimeMillis();
    Thread.sleep(20);
    // A second start while running keeps the first start time.
    stopwatch.start();
    assertEquals(started, stopwatch.getInitialTimeMillis());
    stopwatch.split();
    // Rewind is ignored while running, so stop afterwards still finds a running stopwatch and its
    // split.
    stopwatch.rewind();
    stopwatch.stop();
    assertEquals(Stopwatch.STOPPED, stopwatch.getStatus());
    long paused = stopwatch.getPausedMillis();
    assertTrue(paused >= 20);
    // Stop appends the paused time as a last split, after the one taken by hand.
    assertEquals(Arrays.asList(stopwatch.getSplits().get(0), paused), stopwatch.getSplits());
    assertTrue(stopwatch.getSplits().get(0) <= paused);

    Thread.sleep(200);
    stopwatch.start();
    // Restarting moves the start time back by the paused amount, so elapsed time goes on from
    // about 20 ms rather than counting the 200 ms wait.
    long carriedOn = System.currentTimeMillis() - stopwatch.getInitialTimeMillis();
    assertTrue(carriedOn >= paused && carriedOn < paused + 200);
    stopwatch.stop();
    stopwatch.rewind();
    assertEquals(Stopwatch.ZERO, stopwatch.getStatus());
    assertTrue(stopwatch.getSplits().isEmpty());
    assertEquals(0, stopwatch.getElapsedTime());
  }

  @Test
  public void formats() {
    assertEquals("0", Stopwatch.timeToString(5000, 0, Stopwatch.ZERO));
    assertEquals("5.00", Stopwatch.timeToString(5000, 0, Stopwatch.STOPPED));
    assertEquals("1:05.00", Stopwatch.timeToString(65000, 0, Stopwatch.STOPPED));
    // 3723450 ms is 1 h 2 min 3.45 s; after hours, minutes and seconds are padded to two digits,
    // as 1:00:07.00 shows.
    assertEquals("1:02:03.45", Stopwatch.timeToString(3723450, 0, Stopwatch.STOPPED));
    assertEquals("1:00:07.00", Stopwatch.timeToString(3607000, 0, Stopwatch.STOPPED));
    // Running counts from the start time given second: now minus 5500 ms shows as 5, in whole
    // seconds only.
    assertEquals("5", Stopwatch.timeToString(0, System.currentTimeMillis() - 5500, Stopwatch.RUNNING));

    Stopwatch stopwatch = stopwatch("Lap", 0, 4000, Stopwatch.STOPPED, 1500L, 4000L);
    // Each split is followed by its gap from the one before, in brackets: 4000 - 1500 = 2500 gives
    // [2.50]. A trailing space ends the string.
    assertEquals("1.50 [1.50] 4.00 [2.50] ", stopwatch.getSplitsString());
    assertEquals("\"Lap\", 0, 1.50, 4.00\n", stopwatch.toString());
  }

  @Test
  public void sortOrders() {
    long now = System.currentTimeMillis();
    List<Stopwatch> stopwatches = Arrays.asList(
        stopwatch("zero", 0, 0, Stopwatch.ZERO),
        stopwatch("short", 0, 1000, Stopwatch.STOPPED),
        stopwatch("Run", now - 3000, 0, Stopwatch.RUNNING),
        stopwatch("long", 0, 9000, Stopwatch.STOPPED),
        stopwatch("abc", 0, 0, Stopwatch.ZERO),
        stopwatch("Zed", now - 1000, 0, Stopwatch.RUNNING));
    // Names compare case-sensitively, so capitalised Run and Zed come before abc.
    assertOrder(new SortStopwatchAlphanumeric(), stopwatches, "Run Zed abc long short zero");
    // Status puts running first, then stopped, then zero, with names ordering each group.
    assertOrder(new SortStopwatchStatus(), stopwatches, "Run Zed long short abc zero");
    // Both elapsed orders rank only stopped stopwatches by paused time; running and zero ones
    // follow by status and name.
    assertOrder(new SortStopwatchMostElapsed(), stopwatches, "long short Run Zed abc zero");
    assertOrder(new SortStopwatchLeastElapsed(), stopwatches, "short long Run Zed abc zero");
  }

  private static void assertOrder(Comparator<Stopwatch> comparator, List<Stopwatch> stopwatches, String names) {
    List<Stopwatch> sorted = new ArrayList<Stopwatch>(stopwatches);
    Collections.sort(sorted, comparator);
    StringBuilder order = new StringBuilder();
    for (Stopwatch stopwatch : sorted) {
      order.append(order.length() == 0 ? "" : " ").append(stopwatch.getName());
    }
    assertEquals(names, order.toString());
  }
}
