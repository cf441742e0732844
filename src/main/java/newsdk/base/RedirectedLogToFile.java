/*
 * Copies this process's logcat output into a file under a per-package folder, on external storage
 * when it is mounted and in app-internal files otherwise. Starting a capture stops any running
 * reader, makes sure the folder exists, and copies the last run's log into a backup file. It then
 * deletes and recreates the log file and starts a background reader bound to the current process
 * id. The reader appends timestamped lines until its stream ends or it is told to stop, and
 * stopping clears the held reader so a new capture can start. The single instance holds at most
 * one reader at a time.
 */
package newsdk.base;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存log档的类.
 */
public class RedirectedLogToFile {

  /** LOG FILE NAME. */
  private final String LOG_FILE_NAME = "BabelGame.Log";

  /** PREVIOUS LOG FILE NAME. */
  private final String PREVIOUS_LOG_FILE_NAME = "BabelGamePre.Log";

  /** the directory that log file saved. */
  private final String LOG_FILE_FOLDER = "BABELCACHELOG";

  private static RedirectedLogToFile       instance          = null;

  /** 读取log档案的线程. */
  private LogThread                 logThread         = null;

  /**
   * Instantiates a new redirected log to file.
   */
  private RedirectedLogToFile() {
  }

  /**
   * 创建指定的档夹.
   * 
   * @param path
   *          the path
   * @return true, if successful
   */
  private boolean createLogFileDir(String path) {
    // Returns false when the path is already a directory, because mkdirs is only tried otherwise.
    // A failed mkdirs is retried once.
    boolean isSuccess = false;
    File dir = new File(path);
    if (!dir.isDirectory()) {
      isSuccess = dir.mkdirs();

      if (!isSuccess) {
        isSuccess = dir.mkdirs();
      }
    }
    return isSuccess;
  }

  /**
   * 获取对象的实例.
   * 
   * @return the instance
   */
  public static RedirectedLogToFile getInstance() {
    if (null == instance) {
      instance = new RedirectedLogToFile();
    }
    return instance;
  }

  /**
   * 获取log档的目录: SD卡或app内部储存空间下的 BABELCACHELOG/包名.
   *
   * @param context
   *          the context
   * @return the log directory path
   */
  private String getLogFilePath(Context context) {
    String sdcard_path = "";

    if (isSDCardAvailable()) {
      sdcard_path = getSDcardPath();
    } else {
      sdcard_path = getMemoryFilesPath(context);
    }
    // Produces <root>/BABELCACHELOG/<package name>, where root is the external storage path or the
    // app files path.
    return sdcard_path.concat(File.separator + LOG_FILE_FOLDER + File.separator + context.getPackageName());
  }

  /**
   * 获取一个app的临时储存空间路经
   *
   **/
  private static String getMemoryFilesPath(Context context) {
    if (context == null) {
      LogUtils.getInstance().e("context is null");
      return "";
    }

    return context.getFilesDir().getAbsolutePath();

  }

  /**
   * 获取SD卡的路径.
   * 
   * @return the SD卡的路径
   */
  @SuppressWarnings("deprecation")
  private String getSDcardPath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /**
   * Checks if is exist dir.
   * 
   * @param path
   *          the path
   * @return true, if is exist dir
   */
  public static boolean isExistDir(String path) {
    boolean isSuccess = false;

    File dir = new File(path);

    // Returns false for a regular file at the path, not just for a path that does not exist.
    if (dir.exists() && dir.isDirectory()) {
      isSuccess = true;
    }

    return isSuccess;
  }

  /**
   * 检测是否有sdcard.
   * 
   * @return true, if is
   */
  private boolean isSDCardAvailable() {
    boolean ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    return ret;
  }

  /**
   * 保存上一次的log档案.
   * 
   * @param path
   *          the path
   */
  private void savePreviousLogFile(String path) {
    BufferedReader brRead = null;
    BufferedWriter bwWriter = null;
    try {
      // Copies the current log line by line into the backup file. FileWriter opens without append
      // and truncates the file, so only the most recent earlier run is kept, and line endings
      // become the platform separator.
      brRead = new BufferedReader(new FileReader(new File(path, LOG_FILE_NAME)));
      String line;
      bwWriter = new BufferedWriter(new FileWriter(new File(path, PREVIOUS_LOG_FILE_NAME)));

      while (null != (line = brRead.readLine())) {
        bwWriter.write(line);
        bwWriter.newLine();
      }

    } catch (FileNotFoundException ex) {
      // A missing current log only logs the error, and the finally block still closes whichever
      // stream was opened.
      LogUtils.getInstance().e(ex);
    } catch (IOException ex) {
      LogUtils.getInstance().e(ex);
    } finally {
      if (null != brRead) {
        try {
          brRead.close();
        } catch (IOException ex) {
          LogUtils.getInstance().e(ex);
        }
      }

      if (null != bwWriter) {
        try {
          bwWriter.close();
        } catch (IOException ex) {
          LogUtils.getInstance().e(ex);
        }
      }
    }
  }

  /**
   * 停止将log档案写入.
   */
  public void stopWriteLogToFile() {
    if (null != this.logThread) {
      // Clearing the field after signalling lets writeLogToFile run again without stopping the
      // same reader twice.
      this.logThread.stopThread();
      this.logThread = null;
    }
  }

  /**
   * 启动一个读取log档案的线程.
   * 
   * @param context
   *          the context
   */
  public void writeLogToFile(Context context) {
    // A reader left from an earlier call is stopped, so only the new one writes the log file.
    stopWriteLogToFile();

    String logpath = getLogFilePath(context);

    if (isExistDir(logpath) == false) {
      createLogFileDir(logpath);
    }

    File fileLog = new File(logpath, LOG_FILE_NAME);

    // The backup must happen before the delete, because the copy reads the old file. createNewFile
    // then leaves an empty file for the reader to append to.
    if (fileLog.exists()) {
      savePreviousLogFile(logpath);
      fileLog.delete();
    }

    try {
      fileLog.createNewFile();

      // If creating the file fails, the error is logged and no reader is left running, because the
      // field was already cleared by the earlier stop.
      this.logThread = new LogThread(fileLog.getAbsolutePath(), android.os.Process.myPid());
      new Thread(this.logThread).start();
    } catch (IOException e) {
      LogUtils.getInstance().e(e);
    }
  }

  /**
   * 读取logcat的线程.
   */
  private class LogThread implements Runnable {

    /** 录档案路径 + 录档案名称. */
    String fileAbsolutePath;

    /** 应用程序分配的ID. */
    int    pid;

    /** true:线程执行, false:线程停止执行. */
    private volatile boolean isRunning = true;

    /**
     * Instantiates a new log thread.
     */
    @SuppressWarnings("unused")
    private LogThread() {

    }

    /**
     * Instantiates a new log thread.
     * 
     * @param fileAbsolutePath
     *          the file absolute path
     * @param pid
     *          the pid
     */
    public LogThread(String fileAbsolutePath, int pid) {
      super();
      this.fileAbsolutePath = fileAbsolutePath;
      this.pid = pid;
    }

    /**
     * 获取资料格式.
     * 
     * @return the string
     */
    private String getDataFormatStr() {
      // Built on each call, giving year-month-day hour:minute:second text in 24-hour time, which
      // goes in front of every written line.
      SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
      String writeDate = writeFormat.format(new Date(System.currentTimeMillis()));

      return writeDate;
    }

    @Override
    public void run() {
      BufferedReader br = null;
      Process mProcess = null;
      FileOutputStream fos = null;

      try {
        mProcess = Runtime.getRuntime().exec("logcat | grep \"(" + pid + ")\"");
        br = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));

        // Opened in append mode, so lines are added to the empty file that writeLogToFile created.
        fos = new FileOutputStream(new File(fileAbsolutePath), true);

        String line = null;
        while (isRunning) {
          // readLine blocks, so a stop request is seen only after the next line arrives. A null
          // line means the command's output has ended, and it ends the loop.
          line = br.readLine();
          if (null == line) {
            break;
          }

          // Checks the flag again after the blocking read, so a line that arrives after stopThread
          // is not written.
          if (false == isRunning) {
            break;
          }

          if (0 == line.length()) {
            continue;
          }

          // Only lines whose text contains the pid digits are kept, each written as the timestamp,
          // two spaces, the line and a newline.
          if (null != fos && line.contains(String.valueOf(pid))) {
            fos.write((getDataFormatStr() + "  " + line + "\n").getBytes());
          }
        }

      } catch (FileNotFoundException ex) {
        LogUtils.getInstance().e(ex);
      } catch (IOException ex) {
        LogUtils.getInstance().e(ex);
      } finally {
        // The logcat process is destroyed before the streams are closed, whether the loop ended
        // normally or on an error.
        if (null != mProcess) {
          mProcess.destroy();
        }

        if (null != br) {
          try {
            br.close();
          } catch (IOException ex) {
            LogUtils.getInstance().e(ex);
          }
        }

        if (null != fos) {
          try {
            fos.close();
          } catch (IOException ex) {
            LogUtils.getInstance().e(ex);
          }
        }

      }
    }

    /**
     * 停止线程.
     */
    public void stopThread() {
      // A volatile write that run reads on the reader thread.
      isRunning = false;
    }
  }
}
