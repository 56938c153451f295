package uk.co.calvivio.multiplestopwatchwithads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

/**
 * The main activity of the stopwatch application. Shows the stopwatches either
 * as a list or in a view pager, depending on the layout, and allows them to be
 * started, split, stopped, rewound, discarded, sorted, shared and imported
 * from a file.
 */
public class MainActivity
    extends ActionBarActivity
    implements Handler.Callback, AdapterView.OnItemClickListener,
      AbsListView.MultiChoiceModeListener,
      ViewPager.OnPageChangeListener,
      View.OnClickListener,
      TextWatcher,
      View.OnFocusChangeListener {

  /** What for UI update messages. */
  private static final int MSG_WHAT = 1;

  /**
   * Request code for the import chooser, matched in onActivityResult.
   */
  private static final int RESULT_FILE_CHOOSER = 1;

  /**
   * Sort request codes posted through the handler given to SortDialogFragment in showSortList.
   * They must stay distinct from MSG_WHAT (1), which drives the redraw cycle.
   */
  public static final int MSG_SORT_ALPHANUMERIC = 2;
  public static final int MSG_SORT_STATUS = 3;
  public static final int MSG_SORT_MOST_ELAPSED = 4;
  public static final int MSG_SORT_LEAST_ELAPSED = 5;

  /** For handling UI update message cycle. */
  private Handler handler = new Handler(this);
  /** For handling UI update message cycle. */
  private boolean running = false;

  /** List of stopwatches, if present in the layout. */
  private ListView mainListView;
  /** Adapter for the stopwatch list. */
  private MainListAdapter mainListAdapter;
  /** Pager of stopwatches, if present in the layout. */
  private ViewPager mainViewPager;
  /** Adapter for the stopwatch pager. */
  private MainPagerAdapter mainPagerAdapter;
  /** Application context for the adapters and storage. */
  private Context context;

  /**
   * State initialisation.
   *
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With readAgain false, defaults are written only the first time, so values the user changed
    // are kept. This must run before checkKeepScreenOn reads pref_keepScreenOn.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
      
    setContentView(R.layout.activity_main);
    context = getApplicationContext();

    mainListView = (ListView) findViewById(R.id.main_list);
    // Only one of the list or the pager exists, depending on the layout. Each adapter is left null
    // when its view is absent, so code below checks which one is set. The ad view is expected only
    // in the list layout.
    if (mainListView != null) {
      mainListAdapter = new MainListAdapter(context, mainListView);
      mainListView.setAdapter(mainListAdapter);
      mainListView.setOnItemClickListener(this);
      mainListView.setMultiChoiceModeListener(this);
      // Rows do not take focus, so a click reaches the list's item listener and toggles the check
      // state.
      mainListView.setItemsCanFocus(false);
      
      AdView adView = (AdView) findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }

    mainViewPager = (ViewPager) findViewById(R.id.main_view_pager);
    if (mainViewPager != null) {
      mainPagerAdapter = new MainPagerAdapter(context, mainViewPager);
      mainViewPager.setAdapter(mainPagerAdapter);
      mainViewPager.setOnPageChangeListener(this);
    }

    // The search box is the action bar's custom view. Its listeners are attached after
    // setCustomView because search_text only exists once that layout is shown.
    ActionBar actionBar = getSupportActionBar();
    actionBar.setCustomView(R.layout.search_text);
    actionBar.setDisplayOptions(
        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
    ((EditText) findViewById(R.id.search_text)).addTextChangedListener(this);
    ((EditText) findViewById(R.id.search_text)).setOnFocusChangeListener(this);
  }

  /**
   * Inflate the action bar.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * Handle clicking on an action.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    // Stays 0 in the list layout, where there is no current page.
    int currentItem = 0;
    if (mainViewPager != null) {
      currentItem = mainViewPager.getCurrentItem();
    }

    // After each pager action the menu is invalidated so onPrepareOptionsMenu recomputes which
    // actions fit the stopwatch's new state.
    switch (item.getItemId()) {
      case R.id.action_stop:
        mainPagerAdapter.stop(currentItem, mainViewPager);
        invalidateOptionsMenu();
        break;
      case R.id.action_split:
        mainPagerAdapter.split(currentItem, mainViewPager);
        invalidateOptionsMenu();
        break;
      case R.id.action_start:
        mainPagerAdapter.start(currentItem, mainViewPager);
        invalidateOptionsMenu();
        break;
      case R.id.action_rewind:
        mainPagerAdapter.rewind(currentItem, mainViewPager);
        invalidateOptionsMenu();
        break;
      case R.id.action_discard:
        mainPagerAdapter.discard(currentItem, mainViewPager);
        // Discard changes the page count, so the pager must be told its data changed.
        mainPagerAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
        break;
      case R.id.action_add_stopwatch:
        Intent addStopwatchIntent
            = new Intent(this, AddStopwatchActivity.class);
        startActivity(addStopwatchIntent);
        break;
      case R.id.action_select_all:
        selectAll();
        break;
      case R.id.action_sort:
        showSortList();
        break;
      case R.id.action_import:
        showImportChooser();
        break;
      case R.id.action_share:
        // In the pager only the shown stopwatch is shared. In the list every stopped stopwatch is
        // shared.
        if (mainPagerAdapter != null) {
          shareCurrentOnly();
        } else if (mainListAdapter != null) {
          shareAllNonZero();
        }
        invalidateOptionsMenu();
        break;
      case R.id.action_settings:
        Intent prefIntent = new Intent(this, SettingsActivity.class);
        startActivity(prefIntent);
        break;
      case R.id.action_help:
        Intent helpIntent = new Intent(this, HelpActivity.class);
        startActivity(helpIntent);
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * Sets which actions are visible for the pager or the list.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The pager is checked first. The list menu only toggles Share, because per-stopwatch actions
    // live in the contextual menu.
    boolean result = true;
    if (mainPagerAdapter != null) {
      setPagerActionVisibility(menu);
    } else if (mainListAdapter != null) {
      setListMenuActionVisibility(menu);
    } else {
      result = super.onPrepareOptionsMenu(menu);
    }
    return result;
  }

  /**
   * Open the add stopwatch activity.
   *
   * {@inheritDoc}
   */
  @Override
  public void onClick(View v) {
    Intent addStopwatchIntent = new Intent(this, AddStopwatchActivity.class);
    startActivity(addStopwatchIntent);
  }

  /**
   * On return to the foreground.
   *
   * Reloads the stopwatches, shows the new stopwatch help if there are none
   * and starts the UI update cycle.
   *
   * {@inheritDoc}
   */
  @Override
  protected void onResume() {
    super.onResume();
    
    // Checked on every resume so a change made in SettingsActivity takes effect on return.
    checkKeepScreenOn();

    // Reloaded on every resume because AddStopwatchActivity and file imports write to Storage, not
    // to the adapters. If nothing is stored, the new-stopwatch help is shown instead.
    if (mainListAdapter != null) {
      mainListAdapter.load();
      if (mainListAdapter.isEmpty()) {
        showNewHelp(true);
      } else {
        showNewHelp(false);
      }
      // Share follows the stopped stopwatches just loaded, so the menu is recomputed.
      invalidateOptionsMenu();
    } else if (mainPagerAdapter != null) {
      mainPagerAdapter.load();
      if (mainPagerAdapter.getCount() == 0) {
        showNewHelp(true);
      } else {
        showNewHelp(false);
      }

      // The current page may now hold a different stopwatch, so the action visibility must be
      // recomputed.
      invalidateOptionsMenu();
    }

    // The flag is set before the first post. Each MSG_WHAT redraws and re-posts itself every 990
    // ms, just under a second.
    running = true;
    handler.sendEmptyMessageDelayed(MSG_WHAT, 990);
  }
  
  private void checkKeepScreenOn() {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    boolean keepScreenOn = sharedPref.getBoolean("pref_keepScreenOn", false);
    
    if (keepScreenOn) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * On pause.
   *
   * {@inheritDoc}
   */
  @Override
  protected void onPause() {
    // The flag is cleared and pending redraws removed before saving, so no redraw runs while
    // paused.
    running = false;
    handler.removeMessages(MSG_WHAT);

    if (mainListAdapter != null) {
      mainListAdapter.save();
    } else if (mainPagerAdapter != null) {
      mainPagerAdapter.save();
    }

    super.onPause();
  }

  /**
   * Redraw stop-watches on a timed cycle and handle sort requests.
   *
   * @param message Which redraws or sorts stop-watches.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean handleMessage(Message message) {
    boolean result = true;

    switch (message.what) {
      case MSG_WHAT:
        // A redraw already queued when the activity paused returns false and is not re-posted,
        // which ends the cycle.
        if (running) {
          if (mainListAdapter != null) {
            mainListAdapter.notifyDataSetChanged();
          } else if (mainPagerAdapter != null) {
            mainPagerAdapter.updateStopwatch(mainViewPager);
          }
          handler.sendEmptyMessageDelayed(MSG_WHAT, 990);
        } else {
          result = false;
        }
        break;

      // Sort requests only act on the list adapter.
      case MSG_SORT_ALPHANUMERIC:
        sortAlphanumeric();
        break;
      case MSG_SORT_STATUS:
        sortStatus();
        break;
      case MSG_SORT_MOST_ELAPSED:
        sortMostElapsed();
        break;
      case MSG_SORT_LEAST_ELAPSED:
        sortLeastElapsed();
        break;

      default:
        result = false;
        break;
    }

    return result;
  }

  /**
   * On clicking a stopwatch selects the item in the list.
   *
   * {@inheritDoc}
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // A click toggles the row's checked state. The first check starts the contextual action mode.
    if (view.isSelected()) {
      mainListView.setItemChecked(position, false);
    } else {
      mainListView.setItemChecked(position, true);
    }
  }

  /**
   * Click on one of the contextual menu options.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
      case R.id.action_stop:
        mainListAdapter.stopSelected();
        // Finishing the mode after each action ends the selection.
        mode.finish();
        break;
      case R.id.action_split:
        mainListAdapter.splitSelected();
        mode.finish();
        break;
      case R.id.action_start:
        mainListAdapter.startSelected();
        mode.finish();
        break;
      case R.id.action_rewind:
        mainListAdapter.rewindSelected();
        mode.finish();
        break;
      case R.id.action_discard:
        mainListAdapter.discardSelected();
        mode.finish();
        break;

      default:
        result = false;
        break;
    }
    // Share in the options menu follows the stopped stopwatches, so it is recomputed.
    invalidateOptionsMenu();

    return result;
  }

  /**
   * Initialise a contextual menu on a long click.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.contextual, menu);
    // The mode begins with a single checked row. The title is then kept current by
    // onItemCheckedStateChanged.
    mode.setTitle("1 Selected");
    setListActionVisibility(menu);
    return true;
  }

  /**
   * Unused.
   *
   * {@inheritDoc}
   */
  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Unused.
  }

  /**
   * On preparing the contextual menu.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    setListActionVisibility(menu);
    return true;
  }

  /**
   * Update number selected.
   *
   * {@inheritDoc}
   */
  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
      boolean checked) {
    mode.setTitle(mainListView.getCheckedItemCount() + " selected");
    // Invalidating makes onPrepareActionMode recompute the actions for the new selection.
    mode.invalidate();
  }

  /**
   * Updates the shown stopwatch and the actions for the new page.
   *
   * {@inheritDoc}
   */
  @Override
  public void onPageSelected(int position) {
    // Redraws the newly shown stopwatch at once, without waiting for the next tick, and refreshes
    // its actions.
    mainPagerAdapter.updateStopwatch(mainViewPager);
    invalidateOptionsMenu();
  }

  /**
   * {@inheritDoc}
   *
   * Unused.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
    // Unused.
  }

  /**
   * {@inheritDoc}
   *
   * Unused.
   */
  @Override
  public void onPageScrollStateChanged(int state) {
    // Unused.
  }

  /**
   * {@inheritDoc}
   *
   * Unused.
   */
  @Override
  public void afterTextChanged(Editable editable) {
    // Unused.
  }

  /**
   * Unused.
   *
   * {@inheritDoc}
   */
  @Override
  public void beforeTextChanged(CharSequence chars, int position, int count,
      int after) {
    // Unused.
  }

  /**
   * Passes the changed search text to the list or pager adapter.
   *
   * {@inheritDoc}
   */
  @Override
  public void onTextChanged(CharSequence chars, int position, int before,
      int after) {
    if (mainListAdapter != null) {
      mainListAdapter.onSearchTextChanged(chars);
    } else if (mainPagerAdapter != null) {
      mainPagerAdapter.onSearchTextChanged(chars);
    }
  }

  /**
   * On loosing focus on the search text box hides the soft keyboard, and resets
   * the search text.
   *
   * {@inheritDoc}
   */
  @Override
  public void onFocusChange(View view, boolean onFocus) {
    // Clearing the text also fires onTextChanged with empty text, which the adapters receive. The
    // list adapter ignores empty text, so the list keeps its position.
    if (!onFocus) {
      InputMethodManager imm =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

      ((EditText) view).setText("");
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // This runs before onResume, so stopwatches imported into Storage here appear when onResume
    // reloads. Any failure to open or read the file is reported by a toast.
    switch (requestCode) {
      case RESULT_FILE_CHOOSER:
        if (resultCode == RESULT_OK) {
          Uri uri = data.getData();
          try {
            InputStream is = getContentResolver().openInputStream(uri);
            Storage.loadFromInputStream(context, is);
          } catch (Exception e) {
            Toast.makeText(this, "File could not be opened.", Toast.LENGTH_LONG).show();
          }
        }
        break;
    }
  }

  /**
   * Updates the state of menu items so that only appropriate option types are
   * displayed.
   *
   * @param menu To set the visibility on depending on the status of the
   * stopwatch.
   */
  private void setListActionVisibility(Menu menu) {
    // Every action is hidden first, then shown if any selected stopwatch allows it. Start is shown
    // for selections at zero or stopped. Discard is shown only when every selected stopwatch is at
    // zero.
    menu.findItem(R.id.action_start).setVisible(false);
    menu.findItem(R.id.action_split).setVisible(false);
    menu.findItem(R.id.action_stop).setVisible(false);
    menu.findItem(R.id.action_rewind).setVisible(false);
    menu.findItem(R.id.action_discard).setVisible(false);

    if (mainListAdapter.hasZero()) {
      menu.findItem(R.id.action_start).setVisible(true);
    }
    if (mainListAdapter.hasAllZero()) {
      menu.findItem(R.id.action_discard).setVisible(true);
    }
    if (mainListAdapter.hasRunning()) {
      menu.findItem(R.id.action_split).setVisible(true);
      menu.findItem(R.id.action_stop).setVisible(true);
    }
    if (mainListAdapter.hasStopped()) {
      menu.findItem(R.id.action_start).setVisible(true);
      menu.findItem(R.id.action_rewind).setVisible(true);
    }
  }

  /**
   * Share depends on all stopwatches, selected or not, because shareAllNonZero sends every stopped
   * one.
   */
  private void setListMenuActionVisibility(Menu menu) {
    menu.findItem(R.id.action_share).setVisible(false);
    if (mainListAdapter.hasNonSelectedStopped()) {
      menu.findItem(R.id.action_share).setVisible(true);
    }
  }

  /**
   * Updates the state of menu items so that only appropriate option types are
   * displayed for the current stopwatch.
   *
   * @param menu To set the visibility on depending on the status of the
   * stopwatch.
   */
  private void setPagerActionVisibility(Menu menu) {
    // Same rule as the list, but applied to the current page only. Share appears only for a
    // stopped stopwatch.
    menu.findItem(R.id.action_start).setVisible(false);
    menu.findItem(R.id.action_split).setVisible(false);
    menu.findItem(R.id.action_stop).setVisible(false);
    menu.findItem(R.id.action_rewind).setVisible(false);
    menu.findItem(R.id.action_discard).setVisible(false);
    menu.findItem(R.id.action_share).setVisible(false);

    int currentItem = mainViewPager.getCurrentItem();
    if (mainPagerAdapter.hasZero(currentItem)) {
      menu.findItem(R.id.action_start).setVisible(true);
      menu.findItem(R.id.action_discard).setVisible(true);
    }
    if (mainPagerAdapter.hasRunning(currentItem)) {
      menu.findItem(R.id.action_split).setVisible(true);
      menu.findItem(R.id.action_stop).setVisible(true);
    }
    if (mainPagerAdapter.hasStopped(currentItem)) {
      menu.findItem(R.id.action_start).setVisible(true);
      menu.findItem(R.id.action_rewind).setVisible(true);
      menu.findItem(R.id.action_share).setVisible(true);
    }
  }

  /**
   * Shows or hides the new stopwatch help depending on the passed flag.
   *
   * @param newHelp To show new help.
   */
  private void showNewHelp(boolean newHelp) {
    // INVISIBLE keeps the help's layout space. While shown, a click on it opens
    // AddStopwatchActivity through onClick.
    View newStopwatchHelp = findViewById(R.id.new_stopwatch_help);
    if (newHelp) {
      newStopwatchHelp.setVisibility(View.VISIBLE);
      newStopwatchHelp.setOnClickListener(this);
    } else {
      newStopwatchHelp.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Share the current stopwatch.
   */
  private void shareCurrentOnly() {
    share("Share stopwatch with...",
        mainPagerAdapter.currentToString(mainViewPager.getCurrentItem()));
  }

  /**
   * Share all non-zero stopwatches.
   */
  private void shareAllNonZero() {
    share("Share session with...", mainListAdapter.nonZeroToString());
  }

  /**
   * Creates an {@link Intent} chooser to share the given text.
   */
  private void share(String message, String stopwatchString) {
    // Plain text sent through the system chooser. The message is the chooser title.
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, stopwatchString);
    sendIntent.setType("text/plain");
    startActivity(Intent.createChooser(sendIntent, message));
  }

  /**
   * Select all list items.
   */
  private void selectAll() {
    // getCount covers every row, not only those on screen.
    int numChildren = mainListView.getCount();
    for (int n = 0; n < numChildren; n++) {
      mainListView.setItemChecked(n, true);
    }
  }

  /**
   * List sort operations.
   */
  private void showSortList() {
    // The dialog receives the handler so it can post the MSG_SORT_* codes back to handleMessage.
    SortDialogFragment sortDialogFragment = new SortDialogFragment();
    sortDialogFragment.setHandler(handler);
    sortDialogFragment.show(getSupportFragmentManager(), "SortDialog");
  }

  /**
   * Sort stopwatches by name alphanumerically.
   */
  private void sortAlphanumeric() {
    mainListAdapter.sortAlphanumeric();
  }

  /**
   * Sort by status.
   */
  private void sortStatus() {
    mainListAdapter.sortStatus();
  }

  /**
   * Sort with most elapsed time at the top.
   */
  private void sortMostElapsed() {
    mainListAdapter.sortMostElapsed();
  }

  /**
   * Sort with least elapsed time at the top.
   */
  private void sortLeastElapsed() {
    mainListAdapter.sortLeastElapsed();
  }

  private void showImportChooser() {
    // Only openable text content is offered. If no app can handle the request, a toast is shown.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("text/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    try {
      startActivityForResult(
          Intent.createChooser(intent, "Select a File to Upload"),
          RESULT_FILE_CHOOSER);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(this, "Please install a File Manager from Google Play.", Toast.LENGTH_LONG).show();
    }
  }
}
