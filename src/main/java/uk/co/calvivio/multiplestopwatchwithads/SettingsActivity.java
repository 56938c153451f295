/*
 * Preference screen built from R.xml.preferences; PreferenceActivity stores each change itself, so
 * nothing here reads or writes values.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences from R.xml.preferences, which MainActivity reads on resume.
 */
public class SettingsActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
