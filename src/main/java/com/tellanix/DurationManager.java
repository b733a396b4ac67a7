/*
 * Holds the one current page and its start time in a lazily made singleton. Every method
 * synchronizes on that instance, so page starts, ends and duration reads from different threads
 * see a consistent state.
 */
package com.tellanix;

/**
 * 记录当前页面（controller 和 page）及其开始时间.
 */
class DurationManager {
  private static DurationManager instance;
  private String currentController = "";
  private String currentPage = "";
  private long pageStartTime;

  static synchronized DurationManager getInstance() {
    if (instance == null) {
      instance = new DurationManager();
    }
    return instance;
  }

  synchronized void startPage(String controller, String page, long timestamp) {
    currentController = controller;
    currentPage = page;
    pageStartTime = timestamp;
  }

  synchronized long getDuration(long timestamp) {
    return timestamp - pageStartTime;
  }

  /**
   * pageStartTime is kept, so getDuration still measures from the last start.
   */
  synchronized void endPage() {
    currentController = "";
    currentPage = "";
  }

  synchronized String getCurrentController() {
    return currentController;
  }

  synchronized String getCurrentPage() {
    return currentPage;
  }
}
