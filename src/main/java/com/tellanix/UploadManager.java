/*
 * Posts gzip-compressed JSON batches of closed record files to one of three endpoints, one for
 * each kind: 0 ordinary, 1 error and 2 ANR. Each upload*IfNeeded call asks FileHelper for the
 * listed files of its kind. It does nothing when an upload is running, the device is offline or no
 * file is listed. writeTo joins the files into one {"detail":[...]} body. doUpload deletes the
 * files and clears their list only after an HTTP 200 whose first response line exists and does not
 * contain no gzip.
 */
package com.tellanix;

import android.content.Context;

import com.tellanix.util.GLog;
import com.tellanix.util.NetworkChecker;
import com.tellanix.util.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 负责上传的类，离线时不会上传。
 */

public class UploadManager {
  /**
   * Used as the connect timeout; reads time out after 1000 ms.
   */
  private static final int UPLOAD_WRITE_TIMEOUT = 10000;
  private static final int UPLOAD_READ_TIMEOUT = 1000;
  private static UploadManager instance;
  private static final Object lock = new Object();
  private Context context;
  /**
   * Shared by all three kinds. upload sets it before a request and doUpload's finally block clears
   * it, so a failed request does not block later ones.
   */
  private boolean isUploading;

  private UploadManager(Context context) {
    this.context = context;
  }

  /**
   * Runs on the caller's thread. The URL depends on the kind, and the error and ANR URLs end with
   * the app id from the manifest meta-data.
   */
  private void doUpload(final int fileType, List<String> fileNames) {
    HttpURLConnection connection = null;
    OutputStreamWriter writer = null;
    BufferedReader reader = null;
    GZIPOutputStream gzipOutputStream = null;
    try {
      URL url = new URL(TellaNixConfig.UPLOAD_URL);
      switch (fileType) {
        case 0:
          url = new URL(TellaNixConfig.UPLOAD_URL);
          break;
        case 1:
          url = new URL(TellaNixConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
          break;
        case 2:
          url = new URL(TellaNixConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
          break;
      }

      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
      connection.setReadTimeout(UPLOAD_READ_TIMEOUT);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false); // Post cannot use caches
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      connection.setRequestProperty("Content-Encoding", "gzip");

      // Text passes through the writer into gzip and then into the connection stream, so finish
      // must run before the response is read to write the gzip trailer.
      gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(connection.getOutputStream
          ()));
      writer = new OutputStreamWriter(gzipOutputStream);
      writeTo(writer, fileType, fileNames);

      writer.flush();
      gzipOutputStream.flush();
      gzipOutputStream.finish();
      writer.close();
      gzipOutputStream.close();
      // On any failure the files and their list stay as they are, so the next upload pass sends
      // them again.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String result = reader.readLine();
        if (result == null || result.toLowerCase().contains("no gzip")) {
          GLog.d("TellaNix", "upload fail no gzip");
        } else {
          GLog.d("TellaNix", "upload success");
          FileHelper.removeRecordFilesAndClearSp(context, fileType, fileNames);
        }
      } else {
        GLog.w("TellaNix", "upload fail:" + connection.getResponseCode());
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      Utils.closeQuietly(writer);
      Utils.closeQuietly(reader);
      Utils.closeQuietly(gzipOutputStream);
      isUploading = false;
    }
  }

  static UploadManager getInstance(Context context) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new UploadManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Synchronous: the whole request runs before this returns.
   */
  private void upload(int fileType) {
    if (isUploading || NetworkChecker.isOffline(context)) {
      return;
    }
    List<String> fileNames = FileHelper.getCanUploadExistsFile(context, fileType);
    if (fileNames.size() == 0) {
      return;
    }
    isUploading = true;
    doUpload(fileType, fileNames);
  }

  /**
   * readLine drops line breaks and none are added back, so each file's lines are written back to
   * back.
   */
  private void write(OutputStreamWriter writer, File recordFile) throws IOException {
    FileInputStream in = new FileInputStream(recordFile);
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

    String line;
    try {
      while ((line = reader.readLine()) != null) {
        writer.write(line);
      }
    } finally {
      reader.close();
      in.close();
    }
  }

  /**
   * fileNames is not empty here, because upload returns first on an empty list. For three files
   * the body is {"detail":[ then file 0 without its first character, file 1, file 2 and ]}. A
   * single file gets the closing ]} right after its own content.
   */
  private void writeTo(OutputStreamWriter writer, int fileType, List<String> fileNames) throws
      IOException {
    int count = fileNames.size();
    String fileName;
    for (int i = 0; i < count; i++) {
      fileName = fileNames.get(i);
      File recordFile = null;
      switch (fileType) {
        case 0:
          recordFile = new File(FileHelper.getRecordDir(context), fileName);
          break;
        case 1:
          recordFile = new File(FileHelper.getErrorRecordDir(context), fileName);
          break;
        case 2:
          recordFile = new File(FileHelper.getAnrRecordDir(context), fileName);
          break;
      }

      if (i == 0) {
        writer.write("{\"detail\":[");
        writeWithoutFirstLineFistChar(writer, recordFile);
        if (count == 1) {
          //结束 detail 数组
          writer.write("]}");
        }
      } else if (i == count - 1) {
        write(writer, recordFile);
        //结束 detail 数组
        writer.write("]}");
      } else {
        write(writer, recordFile);
      }
    }
  }

  /**
   * Drops only the first character of the first line, so the record text follows the opening
   * bracket directly; the written content is also logged.
   */
  private void writeWithoutFirstLineFistChar(OutputStreamWriter writer, File recordFile)
      throws IOException {
    FileInputStream in = new FileInputStream(recordFile);
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    StringBuilder sb = new StringBuilder();
    String line;
    boolean isFirstLine = true;
    try {
      while ((line = reader.readLine()) != null) {
        if (isFirstLine) {
          //uncomplete json, first line, first char
          isFirstLine = false;
          line = line.substring(1);
        }
        writer.write(line);
        sb.append(line).append('\n');
      }
      GLog.d("TellaNix", "-------------------------");
      GLog.d("TellaNix", sb.toString());
      GLog.d("TellaNix", "-------------------------");
    } finally {
      reader.close();
      in.close();
    }
  }

  void uploadAnrRecordsIfNeeded() {
    upload(2);
  }

  void uploadErrorRecordsIfNeeded() {
    upload(1);
  }

  /**
   * 此方法在 RecordSaver 的 addRecord 方法中调用.
   */
  void uploadRecordsIfNeeded() {
    upload(0);
  }
}
