package com.tellanix;

/**
 * TellaNix 配置. The collector address is the system property tellanix.url.
 */
final class TellaNixConfig {
  /**
   * Read once when the class loads; the upload URLs below are fixed from it.
   */
  private static final String URL = System.getProperty("tellanix.url", "http://localhost:8080");
  /** Empty: the ids are read from the manifest meta-data TELLANIX_APP_ID and TELLANIX_GAPP_ID. */
  static final String RAPP_ID = "";
  static final String GAPP_ID = "";
  /** Counted records after which the current record file is closed and uploaded. */
  static final int MAX_REPORT_SIZE = 10;
  /**
   * Plain records go here, with no app id in the path.
   */
  static final String UPLOAD_URL = URL + "/collect";
  // The app id is appended to these two.
  static final String UPLOAD_ERROR_URL_PREFIX = URL + "/collect/error/";
  static final String UPLOAD_URL_ANR = URL + "/collect/anr/";

  private TellaNixConfig() {
  }
}
