/*
 * Covers the landscape pager layout, where the options menu carries the actions for the stopwatch
 * on the current page, and the Settings and Help screens reached through that menu. assertActions
 * encodes the visibility of Start, Split, Stop, Rewind, Discard and Share, in that order, as 1s
 * and 0s. So "100010" means only Start and Discard show.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pager layout, Settings and Help, each reached from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestCase {

  private String text(View page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  private void assertActions(String visible) {
    Menu menu = optionsMenu();
    int[] ids = {R.id.action_start, R.id.action_split, R.id.action_stop, R.id.action_rewind,
        R.id.action_discard, R.id.action_share};
    StringBuilder shown = new StringBuilder();
    for (int id : ids) {
      shown.append(menu.findItem(id).isVisible() ? "1" : "0");
    }
    assertEquals(visible, shown.toString());
  }

  @Test
  @Config(qualifiers = "land")
  public void pager() throws Exception {
    launch();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.new_stopwatch_help).getVisibility());
    launch("a,0,0,0", "b,0,1500,1,1500");
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.new_stopwatch_help).getVisibility());
    assertNull(activity.findViewById(R.id.main_list));
    assertNull(optionsMenu().findItem(R.id.action_sort));
    ViewPager pager = (ViewPager) activity.findViewById(R.id.main_view_pager);
    assertEquals(2, pager.getAdapter().getCount());
    // Pages are found by a tag holding their position; after a discard, tag 0 finds the page that
    // moved there.
    assertEquals("a", text(pager.findViewWithTag(0), R.id.name));
    // Page a is at zero: Start and Discard show, and Share stays hidden because no stopwatch has
    // any time.
    assertActions("100010");

    pager.setCurrentItem(1);
    idle();
    assertActions("100101");
    EditText search = (EditText) activity.findViewById(R.id.search_text);
    search.setText("A");
    // A search that matches, ignoring case, moves the pager to that stopwatch's page.
    assertEquals(0, pager.getCurrentItem());

    clickOption(R.id.action_start);
    assertActions("011000");
    Thread.sleep(1100);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
    View page = pager.findViewWithTag(0);
    assertTrue(page.findViewById(R.id.time) instanceof TimeTextView);
    assertTrue(text(page, R.id.time).matches("[1-9]\\d*"));
    clickOption(R.id.action_split);
    // About a second has run, so the first split starts with 1.
    assertTrue(text(page, R.id.splits).startsWith("1"));
    clickOption(R.id.action_stop);
    assertActions("100101");
    clickOption(R.id.action_share);
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"a\", 0, 1."));
    clickOption(R.id.action_rewind);
    // Rewind returns a to zero, so the zero state's Start and Discard show again.
    assertActions("100010");
    clickOption(R.id.action_discard);
    assertEquals(1, pager.getAdapter().getCount());
    assertEquals("b", text(pager.findViewWithTag(0), R.id.name));
  }

  @Test
  public void settings() throws Exception {
    launch();
    int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    // Keep-screen-on starts unset.
    assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    clickOption(R.id.action_settings);
    SettingsActivity settings = next(SettingsActivity.class);
    CheckBoxPreference preference = (CheckBoxPreference) settings.findPreference("pref_keepScreenOn");
    assertFalse(preference.isChecked());
    // Clicking the first row toggles the checkbox, and the preference framework stores its new
    // value.
    settings.getListView().performItemClick(null, 0, 0);
    assertTrue(preference.isChecked());
    // Resuming makes MainActivity read the stored preference and set the window flag.
    controller.resume();
    assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
  }

  @Test
  public void help() throws Exception {
    launch();
    clickOption(R.id.action_help);
    HelpActivity help = next(HelpActivity.class);
    // The help layout's root is a scroll container whose first child is the text, which must equal
    // the help_text string.
    ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
  }
}
