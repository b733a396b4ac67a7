/*
 * Keeps record files under tellanix/records, error_records or anr_records in the app's files
 * directory, chosen by fileType, and appends records to them. Shared preferences hold a
 * comma-separated list for each type of the files ready to upload. getCanUploadExistsFile filters
 * that list to files still on disk, and removeRecordFilesAndClearSp deletes uploaded files and
 * rewrites the list without them. fileType indexes CAN_REPORT_KEYS, so it must be 0, 1 or 2.
 */
package com.tellanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tellanix.util.GLog;
import com.tellanix.util.SPUtils;
import com.tellanix.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录文件的目录、写入与删除. fileType 0: 普通记录, 1: 错误记录, 2: ANR 记录.
 */
class FileHelper {
  // The preferences that list, comma-separated, the files of each type that may be uploaded.
  private static final String[] CAN_REPORT_KEYS =
      {"CAN_REPORT_FILES", "CAN_REPORT_ERROR_FILES", "CAN_REPORT_ANR_FILES"};

  static File getRecordDir(Context context) {
    return getDir(context, "records");
  }

  static File getErrorRecordDir(Context context) {
    return getDir(context, "error_records");
  }

  static File getAnrRecordDir(Context context) {
    return getDir(context, "anr_records");
  }

  private static File getDir(Context context, String name) {
    // mkdirs runs on every call, so callers can write into the directory without checking it
    // first; its result is ignored.
    File dir = new File(context.getFilesDir(), "tellanix/" + name);
    dir.mkdirs();
    return dir;
  }

  private static File getDir(Context context, int fileType) {
    // Any type other than 1 or 2 falls back to the plain records directory.
    return fileType == 1 ? getErrorRecordDir(context)
        : fileType == 2 ? getAnrRecordDir(context) : getRecordDir(context);
  }

  /** Appends the record as one line that starts with ','. */
  static void saveRecord(String record, File file) {
    FileWriter writer = null;
    try {
      // true opens the file in append mode, so earlier records in it are kept.
      writer = new FileWriter(file, true);
      writer.write("," + record + "\n");
    } catch (IOException e) {
      GLog.e("TellaNix", "save record fail", e);
    } finally {
      Utils.closeQuietly(writer);
    }
  }

  private static String[] getCanReportFiles(Context context, int fileType) {
    // An absent key gives "", which split turns into one empty name; callers skip empty names.
    return SPUtils.getGAgentSP(context).getString(CAN_REPORT_KEYS[fileType], "").split(",");
  }

  /** The listed files of this type that still exist. */
  static List<String> getCanUploadExistsFile(Context context, int fileType) {
    List<String> fileNames = new ArrayList<String>();
    File dir = getDir(context, fileType);
    for (String name : getCanReportFiles(context, fileType)) {
      if (name.length() > 0 && new File(dir, name).exists()) {
        fileNames.add(name);
      }
    }
    return fileNames;
  }

  /** Deletes the uploaded files and takes their names out of the list. */
  static void removeRecordFilesAndClearSp(Context context, int fileType, List<String> fileNames) {
    File dir = getDir(context, fileType);
    List<String> left = new ArrayList<String>();
    for (String name : getCanReportFiles(context, fileType)) {
      // The names kept are those listed but not uploaded; for example, list a,b,c with b uploaded
      // leaves "a,c".
      if (name.length() > 0 && !fileNames.contains(name)) {
        left.add(name);
      }
    }
    for (String name : fileNames) {
      new File(dir, name).delete();
    }
    SharedPreferences.Editor editor = SPUtils.getEditor(context);
    editor.putString(CAN_REPORT_KEYS[fileType], TextUtils.join(",", left));
    editor.commit();
  }
}
