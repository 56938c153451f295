/*
 * Collects a name for a new stopwatch, stores the stopwatch and closes the screen. onCreate wires
 * the submit button to onClick and limits what the name field accepts. onClick then builds a
 * zero-status stopwatch with no splits, adds it through Storage and finishes.
 */
package uk.co.calvivio.multiplestopwatchwithads;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class AddStopwatchActivity extends ActionBarActivity
  implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_stopwatch);

    findViewById(R.id.submit).setOnClickListener(this);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);


    EditText editText = (EditText) findViewById(R.id.name);
    // Names are capped at 20 characters and also pass through the platform's username character
    // filter.
    editText.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(20),
        new LoginFilter.UsernameFilterGMail()
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.submit:
        String name = ((TextView) findViewById(R.id.name)).getText().toString();
        long now = System.currentTimeMillis();
        // The current wall-clock time is passed in, with status ZERO and an empty split list.
        Stopwatch stopwatch = new Stopwatch(name, now, 0L, Stopwatch.ZERO,
            new ArrayList<Long>());
        Storage.add(getApplicationContext(), stopwatch);
        // Finishing returns to MainActivity, whose onResume reloads from storage, so the new
        // stopwatch appears there.
        finish();
        break;
    }
  }

}
