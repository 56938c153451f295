package uk.co.calvivio.multiplestopwatchwithads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

/**
 * Lists the sort orders. The chosen one is forwarded to the handler as a message code.
 */
public class SortDialogFragment extends DialogFragment implements
		Dialog.OnClickListener {

	private static final String[] ITEMS = { "Alphanumeric",
			"Running / stopped / reset",
			"Stopped highest",
			"Stopped lowest" };

	private Handler handler;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sort by...").setItems(ITEMS, this);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a handler, the choice is dropped.
		if (handler != null) {
			// Forward the chosen sort order as a message code.
			switch (which) {
			case 0:
				// The codes follow the order of ITEMS. For example, "Stopped lowest" sends
				// MSG_SORT_LEAST_ELAPSED.
				handler.sendEmptyMessage(MainActivity.MSG_SORT_ALPHANUMERIC);
				break;
			case 1:
				handler.sendEmptyMessage(MainActivity.MSG_SORT_STATUS);
				break;
			case 2:
				handler.sendEmptyMessage(MainActivity.MSG_SORT_MOST_ELAPSED);
				break;
			case 3:
				handler.sendEmptyMessage(MainActivity.MSG_SORT_LEAST_ELAPSED);
				break;
			default:
				// Do nothing
			}
		}
	}
}
