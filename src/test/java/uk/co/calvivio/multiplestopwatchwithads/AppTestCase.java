/*
 * Base for the Robolectric tests. Before each test it takes the application context and turns
 * touch mode on. Its helpers write times.txt in the app's files directory, build MainActivity
 * through the full create-start-resume cycle, run the main looper's pending tasks, and drive the
 * action bar's options menu. Subclasses must call launch before any helper that uses activity or
 * controller, because those fields stay null until then. Call idle after each action whose effects
 * the activity posts to the main thread rather than applying them at once.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity over a given times.txt, with the screen in touch mode as after a tap.
 */
public abstract class AppTestCase {

  protected Context context;
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;

  @Before
  public void touchMode() {
    context = RuntimeEnvironment.getApplication();
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
  }

  protected File timesFile() {
    return new File(context.getFilesDir(), "times.txt");
  }

  protected String stored() throws Exception {
    return new String(Files.readAllBytes(timesFile().toPath()), StandardCharsets.UTF_8);
  }

  /** Stores the given lines of Storage's format and starts MainActivity. */
  protected void launch(String... lines) throws Exception {
    // With no lines nothing is written, so any file the test already left in place is read as it
    // stands.
    if (lines.length > 0) {
      Files.write(timesFile().toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle();
  }

  protected void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The action bar's options menu as the activity prepared it. */
  protected Menu optionsMenu() {
    idle();
    return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
  }

  protected void clickOption(int id) {
    optionsMenu().performIdentifierAction(id, 0);
    idle();
  }

  /** Pauses MainActivity, as leaving it does, and starts the activity it asked for. */
  protected <T extends Activity> T next(Class<T> type) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    controller.pause();
    return Robolectric.buildActivity(type, next).setup().get();
  }
}
