package com.zenvivex.tubophone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cloudreads.tubophone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tubophone";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
  public static final String AUTHOR_FONT = "Khartiya-BoldItalic.otf";
  public static final String BRAND_FONT = "Circe-Regular.otf";
  public static final String PRIMARY_FONT = "Circe-Regular.otf";
  public static final String PRIMARY_FONT_BOLD = "Circe-Bold.otf";
  public static final String API_ENDPOINT = "https://www.googleapis.com/youtube/v3/";
  public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
  public static final String APPODEAL_APP_KEY = "YOUR_APPODEAL_APP_KEY";
  public static final String YANDEX_METRICA_KEY = "YOUR_YANDEX_METRICA_KEY";
}
