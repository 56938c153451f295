/*
 * Help screen that only inflates the activity_help layout; it keeps no state and handles no input.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Tells how to use the app.
 */
public class HelpActivity extends ActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
  }
}
