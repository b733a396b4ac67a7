/*
 * Turns events into one-line records, writes them to record files through FileHelper and hands
 * finished files to UploadManager. The save methods build the shared system fields on the caller's
 * thread and queue the write on ExecutorUtil. addRecord then picks the target: ordinary events
 * append to a shared current file, while error and ANR events each get a new file of their own.
 * The current file's name, record count and first-record time live both in fields and in the
 * preferences from SPUtils.getGAgentSP, so a restart resumes the same file. A file is closed by
 * adding its name to a comma-separated CAN_REPORT list, which the uploader reads.
 */
package com.tellanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.model.AnrInfo;
import com.tellanix.model.AppInfo;
import com.tellanix.model.DeviceInfo;
import com.tellanix.model.MiscInfo;
import com.tellanix.util.ExecutorUtil;
import com.tellanix.util.GLog;
import com.tellanix.util.MD5;
import com.tellanix.util.SPUtils;
import com.tellanix.util.ToString;
import com.tellanix.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 将各种记录存成文件，每行一条记录，以 json 格式保存.
 */

class RecordSaver {
  /**
   * Preference keys under which the current ordinary file's name, first-record time and record
   * count survive a process restart.
   */
  private static final String CUR_RECORD_FILE_NAME = "CUR_RECORD_FILE_NAME";
  private static final String CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP =
      "CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP";
  private static final String CUR_RECORD_FILE_RECORD_COUNT = "CUR_RECORD_FILE_RECORD_COUNT";

  private static RecordSaver instance;
  private static final Object lock = new Object();
  private Context context;
  private String curRecordFileName;
  /**
   * -1 means the current file has no counted record yet, and curRecordFileCanReport skips its age
   * test while this is not positive.
   */
  private long curRecordFileFirstRecordTimeStamp = -1;
  private int curRecordFileRecordCount = 0;
  private AnrInfo anrInfo;
  private AppInfo appInfo;
  private DeviceInfo deviceInfo;
  private MiscInfo miscInfo;

  /**
   * Restores the open file's state when a name was stored earlier. Otherwise it starts a new
   * UUID-named file and commits it at once with timestamp -1 and count 0, so the next process
   * start finds the same name.
   */
  private RecordSaver(Context context) {
    this.context = context;
    appInfo = new AppInfo(context);
    deviceInfo = new DeviceInfo(context);
    miscInfo = new MiscInfo(context);
    anrInfo = new AnrInfo(context);
    SharedPreferences sp = SPUtils.getGAgentSP(context);
    if (sp.contains(CUR_RECORD_FILE_NAME)) {
      curRecordFileFirstRecordTimeStamp = sp.getLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
      curRecordFileName = sp.getString(CUR_RECORD_FILE_NAME, "");
      curRecordFileRecordCount = sp.getInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
    } else {
      SharedPreferences.Editor editor = sp.edit();
      curRecordFileName = genNewFileName();
      editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
      editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
      editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
      editor.commit();
    }
  }

  /**
   * Runs on an ExecutorUtil thread via addRecordAsync. The event type picks the directory: 4 is an
   * error, 14 an ANR, and anything else an ordinary record.
   */
  private void addRecord(int eventType, String recordString) {
    GLog.v("TellaNix", "addRecord: " + recordString);
    // 0: 普通记录, 1: 错误记录, 2: ANR 记录
    int fileType = 0;
    switch (eventType) {
      case 4: {
        fileType = 1;
        break;
      }
      case 14: {
        fileType = 2;
        break;
      }
    }

    // Each single quote becomes the four characters \x27, so it's is written as it\x27s; the
    // backslash is doubled because replaceAll treats it as an escape in the replacement text.
    recordString = recordString.replaceAll("'", "\\\\x27");
    File recordFile = new File(FileHelper.getRecordDir(context), curRecordFileName);
    String errorFileName = null;
    String anrFileName = null;
    switch (fileType) {
      case 0: {
        recordFile = new File(FileHelper.getRecordDir(context), curRecordFileName);
        break;
      }
      // Error and ANR records each get a new file that holds only this one record, and that file
      // is listed for upload straight after the write.
      case 1: {
        errorFileName = genNewFileName();
        recordFile = new File(FileHelper.getErrorRecordDir(context), errorFileName);
        break;
      }
      case 2: {
        anrFileName = genNewFileName();
        recordFile = new File(FileHelper.getAnrRecordDir(context), anrFileName);
        break;
      }
    }
    FileHelper.saveRecord(recordString, recordFile);
    // Error and ANR files are listed here but not uploaded; they go out on the next upload pass,
    // started either by a counted ordinary record or by the timer.
    if (fileType == 1) {
      finishErrorRecordFile(errorFileName);
    } else if (fileType == 2) {
      finishAnrRecordFile(anrFileName);
    } else {
      // saveAppInfo and saveMiscInfo use types 2 and 3, so their records land in the current file
      // without moving the count or arming the timer.
      if (eventType == 2 || eventType == 3
          || eventType == 5 || eventType == 6) {
        // 这些事件类型不计数，也不触发上传
      } else {
        // The first counted record stamps the file's start time, which turns on the five-minute
        // age check.
        if (++curRecordFileRecordCount == 1) {
          curRecordFileFirstRecordTimeStamp = new Date().getTime();
        }
        // A full or old file is closed and a new one is started. Otherwise the new count is
        // persisted and the rotation timer is armed.
        if (curRecordFileCanReport()) {
          finishCurRecordFileAndCreatNewOne();
        } else {
          saveCurState();
          //定时上传
          startThreadToReport();
        }
        // Each upload call returns early while another upload is running or the device is offline.
        UploadManager um = UploadManager.getInstance(context);
        um.uploadRecordsIfNeeded();
        um.uploadErrorRecordsIfNeeded();
        um.uploadAnrRecordsIfNeeded();
      }
    }
  }

  /**
   * Callers return at once, and the write happens later on an ExecutorUtil thread.
   */
  private void addRecordAsync(final int eventType, final String recordString) {
    ExecutorUtil.execute(new Runnable() {
      @Override
      public void run() {
        addRecord(eventType, recordString);
      }
    });
  }

  private List<Kv> createSystemKv(int eventType, String eventName, long timestamp) {
    return createSystemKv(eventType, eventName, timestamp, null, -1L);
  }

  /**
   * Builds the fields that every record shares. duration is added only when it is zero or more,
   * and desc only when it is non-empty, so the -1 and null passed by the short overloads leave
   * both out.
   */
  private List<Kv> createSystemKv(int eventType, String eventName, long timestamp, String desc,
                                  long duration) {
    List<Kv> list = new ArrayList<Kv>(10);
    list.add(0, new Kv("eventType", eventType));
    list.add(new Kv("eventName", eventName));
    list.add(new Kv("timestamp", timestamp));
    int level = TellaNix.isDebug() ? 1 : 0;
    list.add(new Kv("level", level));
    list.add(new Kv("deviceId", deviceInfo.device_id));
    // rguid is a fresh random UUID for each record, made by the file-name generator.
    list.add(new Kv("rguid", genNewFileName()));
    list.add(new Kv("platform", "android"));
    // Config values win, and the manifest meta-data is read only when the config value is empty.
    // gappId is left out when both sources are empty, while rappId is always added.
    String rappid = TellaNixConfig.RAPP_ID;
    if (TextUtils.isEmpty(rappid)) {
      rappid = Utils.getAppIdFromMetaData(context);
    }
    list.add(new Kv("rappId", rappid));
    String gAppId = TellaNixConfig.GAPP_ID;
    if (TextUtils.isEmpty(gAppId)) {
      gAppId = Utils.getGAppIdFromMetaData(context);
    }

    if (!TextUtils.isEmpty(gAppId)) {
      list.add(new Kv("gappId", gAppId));
    }

    list.add(new Kv("appInfoId", appInfo.getMD5()));
    list.add(new Kv("miscInfoId", miscInfo.getMD5()));
    // controller and page are read now, on the caller's thread, so they describe the screen at
    // save time rather than at write time.
    DurationManager dm = DurationManager.getInstance();
    list.add(new Kv("controller", dm.getCurrentController()));
    list.add(new Kv("page", dm.getCurrentPage()));
    if (duration >= 0) {
      list.add(new Kv("duration", duration));
    }
    if (!TextUtils.isEmpty(desc)) {
      list.add(new Kv("desc", desc));
    }
    return list;
  }

  /**
   * && binds tighter than ||, so the file is ready when its count reaches MAX_REPORT_SIZE, or when
   * it has a first-record time at least 300000 ms old. Example: first record at T and a counted
   * record at T + 301000 gives an age of 301000, which passes.
   */
  private boolean curRecordFileCanReport() {
    return curRecordFileRecordCount >= TellaNixConfig.MAX_REPORT_SIZE
        || curRecordFileFirstRecordTimeStamp > 0
        && new Date().getTime() - curRecordFileFirstRecordTimeStamp
        >= 300000L;
  }

  /**
   * Appends the name to the comma-separated CAN_REPORT_ANR_FILES list: an empty list becomes a,
   * then a,b. A null or empty name changes nothing.
   */
  private void finishAnrRecordFile(String anrFileName) {
    if (!TextUtils.isEmpty(anrFileName)) {
      SharedPreferences sp = SPUtils.getGAgentSP(context);
      String canReportAnrFiles = sp.getString("CAN_REPORT_ANR_FILES", "");
      if (TextUtils.isEmpty(canReportAnrFiles)) {
        canReportAnrFiles += anrFileName;
      } else {
        canReportAnrFiles += "," + anrFileName;
      }
      sp.edit().putString("CAN_REPORT_ANR_FILES", canReportAnrFiles)
          .commit();
    }
  }

  /**
   * Closes the current ordinary file by appending its name to CAN_REPORT_FILES. It then resets the
   * count and start time, switches to a new UUID name and writes all four values in one commit.
   */
  private void finishCurRecordFileAndCreatNewOne() {
    SharedPreferences sp = SPUtils.getGAgentSP(context);
    String canReportFiles = sp.getString("CAN_REPORT_FILES", "");
    if (TextUtils.isEmpty(canReportFiles)) {
      canReportFiles += curRecordFileName;
    } else {
      canReportFiles += "," + curRecordFileName;
    }
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("CAN_REPORT_FILES", canReportFiles);
    curRecordFileRecordCount = 0;
    curRecordFileFirstRecordTimeStamp = -1;
    curRecordFileName = genNewFileName();
    editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, -1);
    editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, 0);
    editor.putString(CUR_RECORD_FILE_NAME, curRecordFileName);
    editor.commit();
  }

  /**
   * Same list handling as finishAnrRecordFile, applied to CAN_REPORT_ERROR_FILES.
   */
  private void finishErrorRecordFile(String errorFileName) {
    if (!TextUtils.isEmpty(errorFileName)) {
      SharedPreferences sp = SPUtils.getGAgentSP(context);
      String canReportErrorFiles = sp.getString("CAN_REPORT_ERROR_FILES", "");
      if (TextUtils.isEmpty(canReportErrorFiles)) {
        canReportErrorFiles += errorFileName;
      } else {
        canReportErrorFiles += "," + errorFileName;
      }
      sp.edit().putString("CAN_REPORT_ERROR_FILES", canReportErrorFiles)
          .commit();
    }
  }

  /**
   * Random UUID strings serve as both file names and record ids.
   */
  private String genNewFileName() {
    return UUID.randomUUID().toString();
  }

  /**
   * Double-checked locking: only the first call builds the instance, and that call's Context is
   * kept; contexts passed later are ignored.
   */
  static RecordSaver getInstance(Context context) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new RecordSaver(context);
        }
      }
    }
    return instance;
  }

  /**
   * Persists only the count and start time; the file name was already stored when the file was
   * created.
   */
  private void saveCurState() {
    SharedPreferences.Editor editor = SPUtils.getEditor(context);
    editor.putLong(CUR_RECORD_FILE_FIRST_RECORD_TIMESTAMP, curRecordFileFirstRecordTimeStamp);
    editor.putInt(CUR_RECORD_FILE_RECORD_COUNT, curRecordFileRecordCount);
    editor.commit();
  }

  /**
   * True while a timer thread is waiting, so repeated records do not start more timer threads.
   */
  private boolean hasSchedule = false;

  /**
   * Sleeps 300000 ms on its own thread, then queues on ExecutorUtil a rotation of the current file
   * and an upload pass for all three kinds. This sends records that never reach the size or age
   * limit about five minutes later. The flag is cleared right after queuing, so the next counted
   * record can arm a new timer.
   */
  private void startThreadToReport() {
    if (!hasSchedule) {
      hasSchedule = true;
      new Thread() {
        @Override
        public void run() {
          super.run();
          try {
            Thread.sleep(300000L);
            ExecutorUtil.execute(new Runnable() {
              @Override
              public void run() {
                Log.e("timer", "DO UPLOAD!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                finishCurRecordFileAndCreatNewOne();
                UploadManager um = UploadManager.getInstance(context);
                um.uploadRecordsIfNeeded();
                um.uploadErrorRecordsIfNeeded();
                um.uploadAnrRecordsIfNeeded();
              }
            });
            hasSchedule = false;
          } catch (Exception e) {
            Log.e("pv exception", e.toString());
          }
        }
      }.start();
    }
  }

  /**
   * The overloads pass -1 for duration and null for pairs, and both are treated as absent
   * downstream.
   */
  void save(int eventType, String eventName, long timestamp, String desc) {
    save(eventType, eventName, timestamp, desc, -1, null);
  }

  void save(int eventType, String eventName, long timestamp, String desc, long duration) {
    save(eventType, eventName, timestamp, desc, duration, null);
  }

  /**
   * System fields and caller pairs stay in separate lists until ToString.of merges them into one
   * line; only the file write is queued.
   */
  void save(int eventType, String eventName, long timestamp, String desc, long duration,
            Map<String, String> pairs) {
    List<Kv> systemRecords = createSystemKv(eventType, eventName, timestamp, desc, duration);
    List<Kv> customRecords = new ArrayList<Kv>();
    if (pairs != null) {
      for (Map.Entry<String, String> entry : pairs.entrySet()) {
        customRecords.add(new Kv(entry.getKey(), entry.getValue()));
      }
    }
    addRecordAsync(eventType, ToString.of(systemRecords, customRecords));
  }

  void save(int eventType, String eventName, long timestamp, String desc,
            Map<String, String> pairs) {
    save(eventType, eventName, timestamp, desc, -1, pairs);
  }

  /**
   * Type 14 sends the record to the ANR directory. Nothing is saved when AnrInfo yields no fields.
   */
  void saveAnrInfo(long timestamp) {
    List<Kv> systemRecords = createSystemKv(14, "AnrInfo", timestamp);
    List<Kv> anrRecords = anrInfo.toKvList();
    if (anrRecords.size() > 0) {
      addRecordAsync(14, ToString.of(systemRecords, anrRecords));
    }
  }

  void saveAppInfo(long timestamp) {
    List<Kv> systemRecords = createSystemKv(2, "AppInfo", timestamp);
    addRecordAsync(2, ToString.of(systemRecords, appInfo.toKvList()));
  }

  /**
   * DeviceInfo uses type 1, which is counted, unlike AppInfo and MiscInfo.
   */
  void saveDeviceInfo(long timestamp) {
    List<Kv> systemRecords = createSystemKv(1, "DeviceInfo", timestamp);
    addRecordAsync(1, ToString.of(systemRecords, deviceInfo.toKvList()));
  }

  /**
   * Type 4 routes the record to its own error file. crashmd5 is MD5.digest of the same text, and
   * no custom list is passed.
   */
  void saveError(final String errorInfo, final long timestamp) {
    List<Kv> systemRecords = createSystemKv(4, "Error", timestamp);
    systemRecords.add(new Kv("crashinfo", errorInfo));
    systemRecords.add(new Kv("crashmd5", MD5.digest(errorInfo)));
    addRecordAsync(4, ToString.of(systemRecords, null));
  }

  /**
   * Turns the throwable into text with ToString.of and reuses the string overload.
   */
  void saveError(Throwable e, final long timestamp) {
    saveError(ToString.of(e), timestamp);
  }

  void saveMiscInfo(long timestamp) {
    List<Kv> systemRecords = createSystemKv(3, "MiscInfo", timestamp);
    addRecordAsync(3, ToString.of(systemRecords, miscInfo.toKvList()));
  }
}
