package uk.co.calvivio.multiplestopwatchwithads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Save and load from `times.txt`; import from external file; add to file.
 */
public class Storage {

	/**
	 * Held in the app's private internal storage and overwritten on every save.
	 */
	private final static String NAME = "times.txt";

	public static void save(Context context, ArrayList<Stopwatch> stopwatches) {
		try {
			FileOutputStream fos = context.openFileOutput(NAME,
					Context.MODE_PRIVATE);
			FileWriter fw = new FileWriter(fos.getFD());

			StringBuffer buf = new StringBuffer();
			// One line per stopwatch: name, initial time, paused time, status,
			// then the splits.
			for (int i = 0; i < stopwatches.size(); i++) {
				buf.setLength(0);
				Stopwatch stopwatch = stopwatches.get(i);
				// Each line has the form name,initial,paused,status[,split...]. For example,
				// "Lap,0,0,0" is a reset stopwatch with no splits.
				buf.append(stopwatch.getName()).append(",")
						.append(stopwatch.getInitialTimeMillis()).append(",")
						.append(stopwatch.getPausedMillis()).append(",")
						.append(stopwatch.getStatus());
				ArrayList<Long> splits = stopwatch.getSplits();
				for (int j = 0; j < splits.size(); j++) {
					buf.append(",");
					buf.append(splits.get(j));
				}
				buf.append("\n");
				fw.write(buf.toString());
			}
			fw.close();
			fos.close();
		} catch (FileNotFoundException e) {
			// Failures are only logged, and the file may be left partly written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<Stopwatch> load(Context context) {
		ArrayList<Stopwatch> stopwatches = new ArrayList<Stopwatch>();
		try {
			FileInputStream fis = context.openFileInput(NAME);
			BufferedReader br = new BufferedReader(new FileReader(fis.getFD()));
			String line;
			while ((line = br.readLine()) != null) {
				// Fields 0 to 3 are fixed and the rest are splits. A line with fewer than four
				// fields or a non-numeric value throws an exception that these catches do not
				// handle.
				String[] bits = line.trim().split(",");
				ArrayList<Long> splits = new ArrayList<Long>();
				if (bits.length > 4) {
					for (int i = 4; i < bits.length; i++) {
						splits.add(Long.parseLong(bits[i]));
					}
				}
				Stopwatch stopwatch = new Stopwatch(bits[0], Long
						.parseLong(bits[1]), Long.parseLong(bits[2]), Integer
						.parseInt(bits[3]), splits);
				stopwatches.add(stopwatch);
			}
			br.close();
		} catch (FileNotFoundException e) {
			// A missing file, as on first run, yields an empty list.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stopwatches;

	}

	/**
	 * The new stopwatch goes first, and the whole file is rewritten.
	 */
	public static void add(Context context, Stopwatch newStopwatch) {
		ArrayList<Stopwatch> stopwatches = load(context);
		stopwatches.add(0, newStopwatch);
		save(context, stopwatches);
	}

	/**
	 * A content URI is resolved through its "_data" column and a file URI through its path. Other
	 * schemes, or no matching row, give null.
	 */
	public static String getPath(Context ctx, Uri uri) throws URISyntaxException {
		String path = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = ctx.getContentResolver().query(uri, projection, null,
					null, null);
			int column_index = cursor.getColumnIndexOrThrow("_data");

			if (cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
			cursor.close();
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Import stopwatches from an input file (one stopwatch name on each line).
	 * Assume that the text file is UTF-8.
	 * 
	 * @param iStream
	 *            the input stream from which to read the stopwatch names
	 * @throws IOException
	 *             if the input file could not be read
	 */
	public static void loadFromInputStream(Context context, InputStream iStream)
			throws IOException {
		ArrayList<Stopwatch> stopwatches = new ArrayList<Stopwatch>();
		BufferedReader br = new BufferedReader(new InputStreamReader(iStream,
				"UTF-8"));
		String line;
		// Read one stopwatch name per line.
		while ((line = br.readLine()) != null) {
			// Filter for alphanumerics, spaces, underscores, dashes or
			// full-stops.
			line = line.replaceAll("[^a-zA-Z 0-9_.-]+", "");
			Stopwatch newStopwatch = new Stopwatch(line, 0, 0,
					Stopwatch.ZERO, new ArrayList<Long>());
			stopwatches.add(newStopwatch);
		}
		br.close();
		// Replaces the stored list entirely rather than appending to it.
		save(context, stopwatches);
	}
}
