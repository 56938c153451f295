package uk.co.calvivio.multiplestopwatchwithads;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each page shows one stopwatch from the list this adapter owns. Update helpers find a page again
 * through its position tag, so tags must match list indices.
 */
public class MainPagerAdapter extends PagerAdapter {

	private Context context;
	private ViewPager mainViewPager;
	private LayoutInflater layoutInflater;

	// Contains the model.
	private ArrayList<Stopwatch> stopwatches = new ArrayList<Stopwatch>();

	public MainPagerAdapter(Context context, ViewPager mainViewPager) {
		this.context = context;
		this.mainViewPager = mainViewPager;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return stopwatches.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the inflated layout itself, so comparing
		// identities is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout relativeLayout = (RelativeLayout) layoutInflater
				.inflate(R.layout.pager_stopwatch, null);

		// Stored as an Integer so that findViewWithTag(position) in the update helpers finds the
		// page, since the autoboxed position is equal to it.
		relativeLayout.setTag(Integer.valueOf(position));

		Stopwatch stopwatch = stopwatches.get(position);

		TextView nameTextView = (TextView) relativeLayout
				.findViewById(R.id.name);
		nameTextView.setText(stopwatch.getName());

		TimeTextView timeTextView = (TimeTextView) relativeLayout
				.findViewById(R.id.time);
		updateTimeTextView(timeTextView, stopwatch);

		TextView splitsTextView = (TextView) relativeLayout
				.findViewById(R.id.splits);
		splitsTextView.setText(stopwatch.getSplitsString());

		// Highlights cycle through five entries by position. For example, page 7 uses entry 2.
		relativeLayout.setBackgroundDrawable(context.getResources().getDrawable(
				MainListAdapter.HIGHLIGHTS[position % MainListAdapter.HIGHLIGHTS.length]));
		relativeLayout.setActivated(true);

		container.addView(relativeLayout, 0);

		return relativeLayout;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager destroy and rebuild every page on
		// notifyDataSetChanged, so tags and contents match the list after load.
		return POSITION_NONE;
	}

	// These methods provide the action of the menu buttons etc. They should
	// update the current model and view.

	// Save the model data to file.
	// TODO - asynch?
	public void save() {
		Storage.save(context, stopwatches);
	}

	// Load the model from file and set the view.
	public void load() {
		// The whole list is replaced, so every page must be rebuilt from it.
		stopwatches = Storage.load(context);
		notifyDataSetChanged();
	}

	// Refresh the displayed time of every page currently held by the pager.
	public void updateStopwatch(ViewPager viewPager) {
		// Only pages currently attached to the pager are refreshed. Other pages get their time
		// when they are instantiated.
		int numPages = viewPager.getChildCount();
		for (int i = 0; i < numPages; i++) {
				TimeTextView timeTextView = (TimeTextView) viewPager
						.getChildAt(i).findViewById(R.id.time);
				timeTextView.updateTime();
		}
	}

	/**
	 * Start the specified stopwatch, and update the view.
	 * 
	 * @param position
	 *            Position in list.
	 */
	public void start(int position, ViewPager viewPager) {
		// Positions at or beyond the end of the list are ignored.
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			stopwatch.start();
			updateTimeTextView(viewPager, position, stopwatch);
		}
	}

	/**
	 * Split the specified stopwatch, and update the view.
	 * 
	 * @param position
	 *            Position in list.
	 */
	public void split(int position, ViewPager viewPager) {
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			stopwatch.split();
			updateSplitsView(viewPager, position, stopwatch);
		}
	}

	/**
	 * Stop the specified stopwatch, and update the view.
	 * 
	 * @param position
	 *            Position in list.
	 */
	public void stop(int position, ViewPager viewPager) {
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			stopwatch.stop();
			updateTimeTextView(viewPager, position, stopwatch);
			updateSplitsView(viewPager, position, stopwatch);
		}
	}

	/**
	 * Reset (rewind) the specified stopwatch, and update the view.
	 * 
	 * @param position
	 *            Position in list.
	 */
	public void rewind(int position, ViewPager viewPager) {
		// Need not notifyDataSetChanged, as the underlying data is bound by
		// reference.
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			stopwatch.rewind();
			updateTimeTextView(viewPager, position, stopwatch);
			updateSplitsView(viewPager, position, stopwatch);
		}
	}

	/**
	 * Permanently discard the specified stopwatch from the model.
	 * 
	 * @param position
	 *            Position in list.
	 */
	public void discard(int position, ViewPager viewPager) {

		if (position < stopwatches.size()) {
			// Later stopwatches shift down one position. Only the model changes here.
			stopwatches.remove(position);
		}

	}

	/**
	 * @param position
	 *            Position in the list
	 * @return True if the stopwatch's status is `Stopwatch.ZERO`.
	 */
	public boolean hasZero(int position) {
		boolean hasZero = false;
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			hasZero = (stopwatch.getStatus() == Stopwatch.ZERO);
		}
		return hasZero;
	}

	/**
	 * @param position
	 *            Position in the list
	 * @return True if the status of the specified stopwatch is
	 *         `Stopwatch.RUNNING`.
	 */
	public boolean hasRunning(int position) {
		boolean hasRunning = false;
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			hasRunning = (stopwatch.getStatus() == Stopwatch.RUNNING);
		}
		return hasRunning;
	}

	/**
	 * @param position
	 *            Position in the list
	 * @return True if the status of the specified stopwatch is
	 *         `Stopwatch.STOPPED`.
	 */
	public boolean hasStopped(int position) {
		boolean hasStopped = false;
		if (position < stopwatches.size()) {
			Stopwatch stopwatch = stopwatches.get(position);
			hasStopped = (stopwatch.getStatus() == Stopwatch.STOPPED);
		}
		return hasStopped;
	}

	/**
	 * @param position
	 *            Position in list
	 * @return String describing the stopwatch given its current time and
	 *         splits.
	 */
	public String currentToString(int position) {
		// There is no bounds check, so the position must be within the list.
		Stopwatch stopwatch = stopwatches.get(position);
		return stopwatch.toString();
	}

	/**
	 * 
	 * @param s
	 *            String to search for within the names.
	 */
	public void onSearchTextChanged(CharSequence s) {
		// Empty text leaves the current page. Otherwise the pager jumps, without animation, to the
		// first name that contains the text, ignoring case. For example, "ab" matches "Lab 1".
		if (s.length() != 0) {
			String s2 = s.toString().toLowerCase();
			int ind = 0;
			boolean foundItem = false;
			while (ind < stopwatches.size() && !foundItem) {
				Stopwatch stopwatch = stopwatches.get(ind);
				String name = stopwatch.getName().toLowerCase();
				// TODO - only accept from beginning
				if (name.contains(s2)) {
					foundItem = true;
				} else {
					ind++;
				}
			}
			if (foundItem) {
				mainViewPager.setCurrentItem(ind, false);
			}
		}
	}

	private void updateTimeTextView(ViewPager viewPager, int position,
			Stopwatch stopwatch) {
		// Assumes the page for this position is currently attached to the pager.
		TimeTextView tim = (TimeTextView) viewPager.findViewWithTag(position)
				.findViewById(R.id.time);
		tim.setInitialTimeMillis(stopwatch.getInitialTimeMillis());
		tim.setPausedMillis(stopwatch.getPausedMillis());
		tim.setStatus(stopwatch.getStatus());
		// This only requests a redraw. The text itself changes on the next updateTime.
		tim.invalidate();
	}

	/**
	 * Used for a freshly inflated page that is not yet attached, so no tag lookup or redraw is
	 * needed.
	 */
	private void updateTimeTextView(TimeTextView tim,
			Stopwatch stopwatch) {
		tim.setInitialTimeMillis(stopwatch.getInitialTimeMillis());
		tim.setPausedMillis(stopwatch.getPausedMillis());
		tim.setStatus(stopwatch.getStatus());
	}

	private void updateSplitsView(ViewPager viewPager, int position,
			Stopwatch stopwatch) {
		TextView splits = (TextView) viewPager.findViewWithTag(position)
				.findViewById(R.id.splits);
		splits.setText(stopwatch.getSplitsString());
	}

}
