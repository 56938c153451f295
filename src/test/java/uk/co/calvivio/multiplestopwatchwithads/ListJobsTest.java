/*
 * Drives MainActivity's list layout through its ListView and menus as a user would. Helpers tap
 * rows, which check them and open or update the contextual action mode. Other helpers press items
 * in that mode's menu, and read names, times and splits back from the adapter and the on-screen
 * rows. Each test seeds times.txt through launch, acts, and then checks the adapter order, row
 * text, menu visibility or the stored file. mode() reads the ListView's private mChoiceActionMode
 * field, so it is null whenever the contextual mode has ended.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionBarContextView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of the list layout, each run from MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends AppTestCase {

  private ListView list() {
    return (ListView) activity.findViewById(R.id.main_list);
  }

  private void tap(int position) {
    ListView list = list();
    // getChildAt counts only the views on screen, so the position is offset by the first visible
    // one; the same position is also passed as the row id.
    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    idle();
  }

  private ActionMode mode() {
    // This is a private framework field, read by reflection because ListView has no getter for its
    // multi-choice action mode.
    return (ActionMode) ReflectionHelpers.getField(list(), "mChoiceActionMode");
  }

  private void contextual(int id) {
    mode().getMenu().performIdentifierAction(id, 0);
    idle();
  }

  private Stopwatch stopwatch(int position) {
    return (Stopwatch) list().getAdapter().getItem(position);
  }

  private String row(int position, int id) {
    // This reads an on-screen child by index, so it suits only positions that are visible and not
    // scrolled away.
    return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
  }

  private List<String> names() {
    List<String> names = new ArrayList<String>();
    for (int n = 0; n < list().getAdapter().getCount(); n++) {
      names.add(stopwatch(n).getName());
    }
    return names;
  }

  @Test
  public void addStopwatch() throws Exception {
    launch("old,0,0,0");
    clickOption(R.id.action_add_stopwatch);
    Activity add = next(AddStopwatchActivity.class);
    ((EditText) add.findViewById(R.id.name)).setText("Lap one_two.three-four-five");
    add.findViewById(R.id.submit).performClick();
    assertTrue(add.isFinishing());
    assertTrue(stored().startsWith("Laponetwo.threefo,"));
    // Resuming makes MainActivity read the file again, which is how the saved stopwatch reaches
    // the list, at the top.
    controller.resume();
    idle();
    assertEquals(Arrays.asList("Laponetwo.threefo", "old"), names());
    assertEquals("Laponetwo.threefo", row(0, R.id.name));

    // A fresh AddStopwatchActivity with no intent, used only to check Up navigation.
    add = Robolectric.buildActivity(AddStopwatchActivity.class).setup().get();
    // Up goes to the manifest's parent; Robolectric does not carry out navigateUpTo itself.
    assertTrue(shadowOf(add).clickMenuItem(android.R.id.home));
    assertEquals(MainActivity.class.getName(),
        ((AppCompatActivity) add).getSupportParentActivityIntent().getComponent().getClassName());
  }

  @Test
  public void select() throws Exception {
    // Rows a and c are at zero and b is stopped at 1.50, so the contextual menu changes as the
    // selection mixes states.
    launch("a,0,0,0", "b,0,1500,1,1500", "c,0,0,0");
    tap(0);
    ActionBarContextView bar = (ActionBarContextView) activity.findViewById(R.id.action_context_bar);
    assertEquals("1 selected", bar.getTitle().toString());
    assertTrue(list().getChildAt(0).isActivated());
    Menu menu = mode().getMenu();
    assertTrue(menu.findItem(R.id.action_start).isVisible());
    assertTrue(menu.findItem(R.id.action_discard).isVisible());
    assertFalse(menu.findItem(R.id.action_rewind).isVisible());
    tap(1);
    assertEquals("2 selected", bar.getTitle().toString());
    assertTrue(menu.findItem(R.id.action_rewind).isVisible());
    assertFalse(menu.findItem(R.id.action_discard).isVisible());
    // A second tap unchecks b, and the menu returns to its one-zero-row state.
    tap(1);
    assertFalse(list().isItemChecked(1));
    assertTrue(menu.findItem(R.id.action_discard).isVisible());

    // Select All sits in the options menu, yet it extends the contextual selection and its count
    // title.
    clickOption(R.id.action_select_all);
    assertEquals(3, list().getCheckedItemCount());
    assertEquals("3 selected", bar.getTitle().toString());
  }

  @Test
  public void runCheckedRows() throws Exception {
    launch("a,0,0,0", "b,0,0,0");
    tap(0);
    // Each contextual action ends the mode, which is why every later action needs a fresh tap
    // first.
    contextual(R.id.action_start);
    assertNull(mode());
    // The real sleep moves the wall clock, which Stopwatch's times are measured against. idleFor
    // then runs the main-thread work queued in that span, so the row redraws with whole seconds.
    Thread.sleep(1100);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
    assertTrue(row(0, R.id.time).matches("[1-9]\\d*"));
    assertEquals("0", row(1, R.id.time));

    tap(0);
    assertTrue(mode().getMenu().findItem(R.id.action_split).isVisible());
    contextual(R.id.action_split);
    tap(0);
    contextual(R.id.action_stop);
    assertEquals(Stopwatch.STOPPED, stopwatch(0).getStatus());
    // Two splits: the one taken by hand and the one stop adds at the stop time, as
    // StopwatchRulesTest also expects.
    assertEquals(2, stopwatch(0).getSplits().size());
    assertEquals(stopwatch(0).timeToString(), row(0, R.id.time));
    assertEquals(stopwatch(0).getSplitsString(), row(0, R.id.splits));
    assertTrue(optionsMenu().findItem(R.id.action_share).isVisible());

    tap(0);
    // Rewind returns the row to the zero state's text: a time of 0 and no splits.
    contextual(R.id.action_rewind);
    assertEquals("0", row(0, R.id.time));
    assertEquals("", row(0, R.id.splits));
    tap(1);
    contextual(R.id.action_discard);
    assertEquals(Arrays.asList("a"), names());

    // After pause, no message with what 1 may stay queued on the activity's private handler, so
    // updates stop while the activity is paused.
    controller.pause();
    Handler handler = ReflectionHelpers.getField(activity, "handler");
    assertFalse(handler.hasMessages(1));
  }

  @Test
  public void sort() throws Exception {
    launch("b,0,0,0", "a,0,0,0", "c,0,3000,1,3000", "d,0,1000,1,1000");
    // Each choice sorts whatever order the previous choice left. The expected orders fit
    // alphanumeric, status, most elapsed and least elapsed in turn: c (3.00) comes before d
    // (1.00), then after it for least elapsed.
    String[][] orders = {{"a", "b", "c", "d"}, {"c", "d", "a", "b"}, {"c", "d", "a", "b"}, {"d", "c", "a", "b"}};
    for (int choice = 0; choice < orders.length; choice++) {
      clickOption(R.id.action_sort);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(4, dialog.getListView().getAdapter().getCount());
      shadowOf(dialog).clickOnItem(choice);
      idle();
      assertEquals(Arrays.asList(orders[choice]), names());
    }
  }

  @Test
  public void search() throws Exception {
    // There are 25 rows, so Target at position 10 starts below the top, and scrolling to it is
    // visible in getFirstVisiblePosition.
    String[] lines = new String[25];
    for (int n = 0; n < lines.length; n++) {
      lines[n] = (n == 10 ? "Target" : "n" + n) + ",0,0,0";
    }
    launch(lines);
    EditText search = (EditText) activity.findViewById(R.id.search_text);
    search.requestFocus();
    search.setText("zzz");
    idle();
    assertEquals(0, list().getFirstVisiblePosition());
    search.setText("tARG");
    idle();
    // Matching ignores case (tARG finds Target), and the list scrolls the match to the top; a miss
    // or empty text leaves the scroll where it was.
    assertEquals(10, list().getFirstVisiblePosition());
    search.setText("");
    idle();
    assertEquals(10, list().getFirstVisiblePosition());

    search.setText("tar");
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.showSoftInput(search, 0);
    // Losing focus clears the search text and hides the keyboard.
    search.clearFocus();
    assertEquals("", search.getText().toString());
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void share() throws Exception {
    launch("a,0,0,0");
    assertFalse(optionsMenu().findItem(R.id.action_share).isVisible());
    launch("a,0,0,0", "b,0,1500,1,1500", "c,0,61000,1,1000,61000");
    assertTrue(optionsMenu().findItem(R.id.action_share).isVisible());
    clickOption(R.id.action_share);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    // Zero-state a is left out. c's 61000 split prints as 1:01.00, since minutes appear once a
    // time reaches a minute.
    assertEquals("\"b\", 0, 1.50\n\"c\", 0, 1.00, 1:01.00\n", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void importFile() throws Exception {
    // Starting with a stopped row makes Share visible, so its disappearance after the import shows
    // that the list was replaced.
    launch("old,0,1500,1,1500");
    assertTrue(optionsMenu().findItem(R.id.action_share).isVisible());
    clickOption(R.id.action_import);
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
    assertEquals("text/*", get.getType());
    assertTrue(get.hasCategory(Intent.CATEGORY_OPENABLE));

    File file = new File(context.getCacheDir(), "names.txt");
    Files.write(file.toPath(), "Lap one\nSw#2!\n".getBytes("UTF-8"));
    // Paused before the result and resumed after, as happens while the picker is in front, so the
    // list is rebuilt from what the import stored.
    controller.pause();
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    controller.resume();
    idle();
    // The import replaces the list, and each line becomes a zero-state stopwatch. Here # and ! are
    // dropped, but the space in Lap one is kept, unlike the add screen.
    assertEquals(Arrays.asList("Lap one", "Sw2"), names());
    assertEquals(Stopwatch.ZERO, stopwatch(1).getStatus());
    assertFalse(optionsMenu().findItem(R.id.action_share).isVisible());

    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "missing.txt"))));
    assertEquals("File could not be opened.", ShadowToast.getTextOfLatestToast());

    // With checkActivities on, Robolectric throws when startActivity finds no matching activity,
    // so the picker has no taker and the install toast shows.
    shadowOf(activity.getApplication()).checkActivities(true);
    clickOption(R.id.action_import);
    assertEquals("Please install a File Manager from Google Play.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void keepState() throws Exception {
    // A running line (status 2) with one split, started five seconds before launch.
    String running = "c," + (System.currentTimeMillis() - 5000) + ",0,2,1200";
    launch("a,0,0,0", "b,1000,2500,1,1000,2500", running);
    controller.pause();
    // Pause writes every row back in the order read, including the running row's start time.
    assertEquals("a,0,0,0\nb,1000,2500,1,1000,2500\n" + running + "\n", stored());
    Files.write(timesFile().toPath(), "d,0,0,0\n".getBytes("UTF-8"));
    // Resume rereads the file, so changes made outside the app replace the list in memory.
    controller.resume();
    idle();
    assertEquals(Arrays.asList("d"), names());
  }
}
