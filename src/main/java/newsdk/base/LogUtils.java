/*
 * Writes tagged logcat messages at five levels through a single lazily created instance. Each
 * level method that takes an object drops null, puts a caller locator built from the current stack
 * trace in front of the text, and sends it under the fixed tag. An overload that takes an
 * exception logs the throwable with its stack. All level methods are synchronized on the instance,
 * and any exception raised while building or sending a message is printed rather than thrown.
 */
package newsdk.base;

import android.util.Log;

/**
 * 打印logcat的类.
 */
public class LogUtils {

  /** LOG. */
  private static String                LOG               = "BABELLOG";
  private static String                INFO              = "[Log]";

  private static LogUtils       instance          = null;

  /**
   * Instantiates a new log utils.
   */
  private LogUtils() {
    super();
  }

  /**
   * 获取函数名.
   * 
   * @return the fun name
   */
  private String getFunName() {
    // Returns null when no frame passes the filters, and the caller then joins the text "null"
    // into the message.
    String ret = null;
    StackTraceElement[] traces = Thread.currentThread().getStackTrace();
    if (null != traces) {
      for (StackTraceElement elem : traces) {
        if (elem.isNativeMethod()) {
          continue;
        }

        // Skips the Thread.getStackTrace frame itself. The next check skips every frame of this
        // class, since getClass gives the runtime class, so the first frame kept is the code that
        // called a level method.
        if (elem.getClassName().equals(Thread.class.getName())) {
          continue;
        }

        if (elem.getClassName().equals(super.getClass().getName())) {
          continue;
        }

        ret = "[" + Thread.currentThread().getId() + ":" + elem.getFileName() + ":" + elem.getLineNumber() + "]";
        break;
      }

    }

    return ret;
  }

  /**
   * 获取对象的实例.
   * 
   * @return the instance
   */
  public static LogUtils getInstance() {
    if (null == instance) {
      instance = new LogUtils();
    }
    return instance;
  }

  /**
   * v
   * log档输出.
   * 
   * @param obj
   *          the obj
   */
  public synchronized void v(Object obj) {
    if (obj == null)
      return;
    try {
      String message = getFunName() + ":" + obj.toString();

      Log.v(LOG, INFO + message);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * d log输出.
   * 
   * @param obj
   *          the obj
   */
  public synchronized void d(Object obj) {
    if (obj == null)
      return;
    try {
      String message = getFunName() + ":" + obj.toString();
      Log.d(LOG, INFO + message);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * i log档输出.
   * 
   * @param obj
   *          the obj
   */
  public synchronized void i(Object obj) {
    if (obj == null)
      return;
    try {
      String message = getFunName() + ":" + obj.toString();
      Log.i(LOG, INFO + message);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * w log档输出.
   * 
   * @param obj
   *          the obj
   */
  public synchronized void w(Object obj) {
    if (obj == null)
      return;
    try {
      String message = getFunName() + ":" + obj.toString();
      Log.w(LOG, INFO + message);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * e log档输出.
   * 
   * @param obj
   *          the obj
   */
  public synchronized void e(Object obj) {
    if (obj == null)
      return;
    try {
      String message = getFunName() + ":" + obj.toString();
      Log.e(LOG, INFO + message);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public synchronized void e(Exception ex) {
    try {
      Log.e(LOG, INFO, ex);
      // log档输出
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
