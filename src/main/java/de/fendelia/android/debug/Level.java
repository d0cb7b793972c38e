package de.fendelia.android.debug;

/**
 * Logging modes.
 * 
 * @see Debug
 * 
 */
public class Level {
  /**
   * Turn logging off.
   */
  public final static int MODE_OFF = 0;

  /**
   * Log only errors.
   */
  public final static int MODE_ERROR = 100;

  /**
   * Log warning messages and above.
   */
  public final static int MODE_WARNING = 200;

  /**
   * Log debug messages and above.
   */
  public final static int MODE_DEBUG = 300;

  /**
   * Log informational messages and above.
   */
  public final static int MODE_INFO = 400;

  /**
   * Complete logging.
   */
  public final static int MODE_ALL = 9999999;
}
