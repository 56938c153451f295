package uk.co.calvivio.multiplestopwatchwithads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List adapter for stopwatches.
 */
public class MainListAdapter extends BaseAdapter {

  /** List of stopwatches. */
  private ArrayList<Stopwatch> stopwatches = new ArrayList<Stopwatch>();

  /** Search characters. */
  private ArrayList<Character> searchChars = new ArrayList<Character>();

  /** Search positions. */
  private ArrayList<Integer> searchPositions = new ArrayList<Integer>();

  /**
   * Background highlights, cycled by list position.
   */
  public static int[] HIGHLIGHTS = new int[] {
      R.drawable.selected_blue,
      R.drawable.selected_purple,
      R.drawable.selected_green,
      R.drawable.selected_orange,
      R.drawable.selected_red,
  };

  /** Context. */
  private Context context;
  /** Reusable layout inflater. */
  private LayoutInflater layoutInflater;
  /** For checking if an item is checked. */
  private ListView listView;

  /**
   * Constructs an adapter for the stopwatch list.
   *
   * @param context Context.
   * @param listView List the adapter is used by.
   */
  public MainListAdapter(Context context, ListView listView) {
    // Selection is read from listView by position, so row n here is the stopwatch at index n.
    super();
    this.context = context;
    this.listView = listView;
    layoutInflater = LayoutInflater.from(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCount() {
    return stopwatches.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getItem(int position) {
    return stopwatches.get(position);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getItemId(int position) {
    // The position is the id, so ids change when the list is sorted or items are discarded.
    return position;
  }

  /**
   * Construct list items.
   *
   * {@inheritDoc}
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RelativeLayout rl;

    // A recycled row is reused and every field is overwritten below.
    if (convertView == null) {
      rl = (RelativeLayout) layoutInflater.inflate(R.layout.list_stopwatch, null);
    } else {
      rl = (RelativeLayout) convertView;
    }

    Stopwatch stopwatch = stopwatches.get(position);

    TextView nameView = (TextView) rl.findViewById(R.id.name);
    nameView.setText(stopwatch.getName());

    TextView timeView = (TextView) rl.findViewById(R.id.time);
    timeView.setText(stopwatch.timeToString());

    TextView splitsView = (TextView) rl.findViewById(R.id.splits);
    splitsView.setText(stopwatch.getSplitsString());

    // For example, position 7 gives index 2, green.
    rl.setBackgroundDrawable(
        context.getResources().getDrawable(HIGHLIGHTS[position % HIGHLIGHTS.length]));

    return rl;
  }

  /**
   * Saves the stopwatches to storage.
   */
  public void save() {
    Storage.save(context, stopwatches);
  }

  /**
   * Loads the stopwatches from storage.
   */
  public void load() {
    // Replaces the whole list. Checked positions in listView now index the loaded order.
    stopwatches = Storage.load(context);
    notifyDataSetChanged();
  }

  /**
   * Start the selected stopwatches in the list.
   */
  public void startSelected() {
    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)) {
        stopwatches.get(n).start();
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Split time for the selected stopwatches in the list.
   */
  public void splitSelected() {
    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)) {
        stopwatches.get(n).split();
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Stop the selected stopwatches in the list.
   */
  public void stopSelected() {
    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)) {
        stopwatches.get(n).stop();
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Rewind the selected stopwatches.
   */
  public void rewindSelected() {
    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)) {
        stopwatches.get(n).rewind();
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Discard the selected stopwatches that are at zero.
   */
  public void discardSelected() {
    // Matches are collected first and removed afterwards, so removal does not shift the indices
    // being checked.
    ArrayList<Stopwatch> toBeDeleted = new ArrayList<Stopwatch>();

    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)
          && stopwatches.get(n).getStatus() == Stopwatch.ZERO) {
        toBeDeleted.add(stopwatches.get(n));
      }
    }

    for (int n = 0; n < toBeDeleted.size(); n++) {
      stopwatches.remove(toBeDeleted.get(n));
    }

    notifyDataSetChanged();
  }

  /**
   * @return Whether any selected stopwatches are ready.
   */
  public boolean hasZero() {
    boolean result = false;

    for (int n = 0; n < stopwatches.size(); n++) {
      Stopwatch sw = stopwatches.get(n);
      if (listView.isItemChecked(n) && sw.hasZero()) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * @return Whether all selected stopwatches are ready.
   */
  public boolean hasAllZero() {
    boolean result = true;
    int count = 0;

    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)) {
        count++;
        if (!stopwatches.get(n).hasZero()) {
          result = false;
          break;
        }
      }
    }

    // With nothing checked, this is false rather than vacuously true.
    return result && count != 0;
  }

  /**
   * @return Whether any selected stopwatches have paused.
   */
  public boolean hasStopped() {
    boolean result = false;

    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n) && stopwatches.get(n).hasStopped()) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * @return Whether any stopwatches, selected or not, have paused.
   */
  public boolean hasNonSelectedStopped() {
    boolean result = false;

    for (int n = 0; n < stopwatches.size(); n++) {
      if (stopwatches.get(n).hasStopped())
        result = true;
    }

    return result;
  }

  /**
   * @return Whether any selected stopwatches are running.
   */
  public boolean hasRunning() {
    boolean result = false;

    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n) && stopwatches.get(n).hasRunning()) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * @return Whether all selected stopwatches have paused.
   */
  public boolean hasAllStopped() {
    boolean result = true;
    int count = 0;

    for (int n = 0; n < stopwatches.size(); n++) {
      if (listView.isItemChecked(n)) {
        count++;
        if (!stopwatches.get(n).hasStopped()) {
          result = false;
          break;
        }
      }
    }

    // Same empty-selection rule as hasAllZero.
    return result && count != 0;
  }

  /**
   * @return All non-zero, non-running stopwatches as text.
   */
  public String nonZeroToString() {
    // Only stopwatches neither at zero nor running are included. Their strings are joined with no
    // separator added here.
    StringBuffer buf = new StringBuffer();
    for (int n = 0; n < stopwatches.size(); n++) {
      Stopwatch sw = stopwatches.get(n);
      if (!sw.hasZero() && !sw.hasRunning()) { 
        buf.append(sw.toString());
      }
    }

    return buf.toString();
  }

  /**
   * Sort the stopwatches in the list alphanumerically.
   */
  public void sortAlphanumeric() {
    // Sorting reorders stopwatches, but listView keeps its checked positions, which now refer to
    // whichever stopwatch moved there.
    Collections.sort(stopwatches, new SortStopwatchAlphanumeric());
    notifyDataSetChanged();
  }

  /**
   * Sort the stopwatches in the list by status.
   */
  public void sortStatus() {
    Collections.sort(stopwatches, new SortStopwatchStatus());
    notifyDataSetChanged();
  }

  /**
   * Sort the stopwatches in the list by most elapsed time.
   */
  public void sortMostElapsed() {
    Collections.sort(stopwatches, new SortStopwatchMostElapsed());
    notifyDataSetChanged();
  }

  /**
   * Sort the stopwatches in the list by least elapsed time.
   */
  public void sortLeastElapsed() {
    Collections.sort(stopwatches, new SortStopwatchLeastElapsed());
    notifyDataSetChanged();
  }

  /**
   * Search text has changed, scrolls to the first stopwatch whose name
   * contains it.
   * @param chars Search text.
   */
  public void onSearchTextChanged(CharSequence chars) {
    // Empty text, as sent when the search box is cleared, leaves the list where it is.
    if (chars.length() == 0)
      return;

    // The match is a case-insensitive substring test. The list scrolls to the first match, and
    // nothing happens if none is found.
    String name = chars.toString().toLowerCase();
    boolean found = false;
    int n = 0;

    while (n < stopwatches.size() && !found) {
      if (stopwatches.get(n).getName().toLowerCase().contains(name)) {
        found = true;
      } else {
        n++;
      }
    }

    if (found) {
      listView.setSelection(n);
    }
  }
}
