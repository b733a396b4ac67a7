package com.tellanix;

import android.content.Context;

import java.util.Map;

/**
 * TellaNix 统计的入口：启动时记录应用、设备、杂项和 ANR 信息，之后记录事件、错误和当前页面。
 */
public final class TellaNix {
  /**
   * Record type numbers passed to RecordSaver.save.
   */
  private static final int EVENT = 0;
  // RecordSaver does not count types 5 and 6, so page records never close the file.
  private static final int PAGE_START = 5;
  private static final int PAGE_END = 6;
  /**
   * Set by init. Every other call uses it, so init must come first.
   */
  private static Context context;
  private static boolean debug;

  private TellaNix() {
  }

  /** Debug records are saved with level 1, and only then are verbose logs written. */
  public static void setDebug(boolean isDebug) {
    debug = isDebug;
  }

  public static boolean isDebug() {
    return debug;
  }

  /** Starts recording: app, misc, ANR and device info are saved with the start time. */
  public static void init(Context ctx) {
    // Keeps the application context, so this static field holds no Activity.
    context = ctx.getApplicationContext();
    RecordSaver saver = RecordSaver.getInstance(context);
    // One timestamp is used for all four start records.
    long now = System.currentTimeMillis();
    saver.saveAppInfo(now);
    saver.saveMiscInfo(now);
    saver.saveAnrInfo(now);
    // The device record is counted, so the uploads it starts also take the ANR file.
    saver.saveDeviceInfo(now);
  }

  public static void onEvent(String eventName, Map<String, String> pairs) {
    RecordSaver.getInstance(context).save(EVENT, eventName, System.currentTimeMillis(), null, pairs);
  }

  public static void onError(Throwable e) {
    RecordSaver.getInstance(context).saveError(e, System.currentTimeMillis());
  }

  public static void onPageStart(String controller, String page) {
    long now = System.currentTimeMillis();
    DurationManager.getInstance().startPage(controller, page, now);
    // The start is saved after DurationManager holds the new page and its start time.
    RecordSaver.getInstance(context).save(PAGE_START, "PageStart", now, null);
  }

  /** Records the end of the current page with its duration; then no page is current. */
  public static void onPageEnd() {
    long now = System.currentTimeMillis();
    DurationManager dm = DurationManager.getInstance();
    // The duration is taken before endPage clears the page. It counts from the last onPageStart,
    // even if that page was already ended.
    RecordSaver.getInstance(context).save(PAGE_END, "PageEnd", now, null, dm.getDuration(now));
    dm.endPage();
  }
}
