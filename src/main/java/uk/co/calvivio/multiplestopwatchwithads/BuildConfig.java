package uk.co.calvivio.multiplestopwatchwithads;

public final class BuildConfig {

  public static final boolean DEBUG = false;

}
