package de.fendelia.android.debug;

import android.util.Log;

/**
 * Static debugging features provider.
 * 
 */
public final class Debug {
  /**
   * Use Applicationtag instead of Classname.
   */
  private static final boolean SHOW_APPLICATIONNAME_ONLY = true;

  /**
   * The tag which identifies the source in the logging window.
   */
  private static String _loggingTag = "Logger";

  /**
   * The current logging level.
   */
  private static int _level = Level.MODE_ALL;

  /**
   * Defines the tag which identifies the source in the logging window.
   * 
   * @param name
   *          The name.
   */
  public static void setApplicationTag(String name) {
    // Every entry uses this tag, because SHOW_APPLICATIONNAME_ONLY is true. The caller's tag moves
    // into the message, e.g. "Helper: x".
    _loggingTag = name;
  }

  /**
   * Defines the loglevel.
   * 
   * @see Level
   * 
   * @param logLevel
   *          The loglevel, one of the modes in Level.
   */
  public static void setLoggingLevel(int logLevel) {
    // Any int is accepted. It is compared by size against each Level mode.
    _level = logLevel;
  }

  /**
   * Logs a riskwarning.
   * 
   * @param tag
   *          The message's origin.
   * @param text
   *          The message.
   */
  public static void w(String tag, String text) {
    // Higher levels log more: a message shows when the level is at least its mode. So MODE_OFF (0)
    // hides everything, and MODE_ALL shows everything.
    if (_level >= Level.MODE_WARNING)
      Log.w((SHOW_APPLICATIONNAME_ONLY ? _loggingTag : tag), (SHOW_APPLICATIONNAME_ONLY ? tag + ": "
          : "") + text);
  }

  /**
   * Logs a information.
   * 
   * @param tag
   *          The message's origin.
   * @param text
   *          The message.
   */
  public static void i(String tag, String text) {
    // Info needs MODE_INFO (400), which is above MODE_DEBUG (300). At MODE_DEBUG, debug messages
    // appear but info messages do not.
    if (_level >= Level.MODE_INFO)
      Log.i((SHOW_APPLICATIONNAME_ONLY ? _loggingTag : tag), (SHOW_APPLICATIONNAME_ONLY ? tag + ": "
          : "")
          + text);
  }

  /**
   * Logs a error.
   * 
   * @param tag
   *          The message's origin.
   * @param text
   *          The message.
   */
  public static void e(String tag, String text) {
    if (_level >= Level.MODE_ERROR)
      Log.e((SHOW_APPLICATIONNAME_ONLY ? _loggingTag : tag), (SHOW_APPLICATIONNAME_ONLY ? tag + ": "
          : "") + text);
  }

  /**
   * Logs a debug message.
   * 
   * @param tag
   *          The message's origin.
   * @param text
   *          The message.
   */
  public static void d(String tag, String text) {
    if (_level >= Level.MODE_DEBUG)
      Log.d((SHOW_APPLICATIONNAME_ONLY ? _loggingTag : tag), (SHOW_APPLICATIONNAME_ONLY ? tag + ": "
          : "") + text);
  }

  /**
   * Logs a exception's warning.
   * 
   * @param tag
   *          The message's origin.
   * @param ex
   *          The associated exception.
   */
  public static void w(String tag, Exception ex) {
    // The exception overloads ignore the tag argument and log under the shared tag only.
    if (_level >= Level.MODE_WARNING)
      Log.w(_loggingTag, ex);
  }

  /**
   * Logs a exception.
   * 
   * @param tag
   *          The message's origin.
   * @param ex
   *          The associated exception.
   */
  public static void d(String tag, Exception ex) {
    if (_level >= Level.MODE_DEBUG)
      Log.d(_loggingTag, "", ex);
  }

  /**
   * Logs a exception's informations.
   * 
   * @param tag
   *          The message's origin.
   * @param ex
   *          The associated exception.
   */
  public static void i(String tag, Exception ex) {
    if (_level >= Level.MODE_INFO)
      Log.i(_loggingTag, "", ex);
  }

  /**
   * Logs a exception's error.
   * 
   * @param tag
   *          The message's origin.
   * @param ex
   *          The associated exception.
   */
  public static void e(String tag, Exception ex) {
    if (_level >= Level.MODE_ERROR)
      Log.e(_loggingTag, "", ex);
  }
}
