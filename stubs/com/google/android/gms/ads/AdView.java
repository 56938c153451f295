// Stand-in for the ads SDK's banner view (an ad service, not rebuilt here). It is a plain view
// that the layout inflates; loadAd fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The real AdView throws when loadAd runs before the ad size and unit ID are set; this stub
   * checks neither.
   */
  public void loadAd(AdRequest adRequest) {
    // No ads are fetched.
  }
}
