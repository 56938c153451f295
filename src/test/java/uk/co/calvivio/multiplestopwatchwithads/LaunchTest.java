/*
 * Resolves the launcher intent from the package manager, as the home screen would, and builds
 * whichever activity it names. It then checks the first screen twice. With no saved times the
 * new-stopwatch help shows, and a click on it opens AddStopwatchActivity. With two saved rows the
 * help hides and the list shows both rows.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from the manifest's launcher entry, as the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestCase {

  private Activity launchFromLauncher() throws Exception {
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class name comes from the manifest's launcher component, so the test follows the
    // manifest rather than naming MainActivity directly.
    Class<? extends Activity> type =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, launch).setup().get();
    idle();
    return activity;
  }

  @Test
  public void launch() throws Exception {
    Activity activity = launchFromLauncher();
    assertNotNull(activity.findViewById(R.id.adView));
    assertNotNull(activity.findViewById(R.id.search_text));
    View help = activity.findViewById(R.id.new_stopwatch_help);
    assertEquals(View.VISIBLE, help.getVisibility());
    help.performClick();
    assertEquals(AddStopwatchActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // Lines follow Stopwatch's constructor order (name, initial time, paused millis, status,
    // splits), so Run's 1500 paused millis is expected to show as 1.50.
    Files.write(timesFile().toPath(), "Lap,0,0,0\nRun,0,1500,1,1500\n".getBytes("UTF-8"));
    // Launching again builds a new activity that reads the file anew, so it sees both rows.
    activity = launchFromLauncher();
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.new_stopwatch_help).getVisibility());
    ListView list = (ListView) activity.findViewById(R.id.main_list);
    assertEquals(2, list.getChildCount());
    assertEquals("Run", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    assertEquals("1.50", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());
  }
}
