package uk.co.calvivio.multiplestopwatchwithads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Storage.getPath for each kind of URI.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

  /** A provider whose only row names a file in its _data column. */
  public static class DataProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The cursor takes the caller's projection, so the one-value row fits only a one-column
      // query; MatrixCursor.addRow throws on a length mismatch.
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {"/sdcard" + uri.getPath()});
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void getPath() throws Exception {
    // Registers the provider under the authority names, which the content URI below uses.
    Robolectric.setupContentProvider(DataProvider.class, "names");
    assertEquals("/tmp/names.txt",
        Storage.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/tmp/names.txt"))));
    assertEquals("/sdcard/names.txt",
        Storage.getPath(RuntimeEnvironment.getApplication(), Uri.parse("content://names/names.txt")));
    assertNull(Storage.getPath(RuntimeEnvironment.getApplication(), Uri.parse("https://example.org/names.txt")));
  }
}
