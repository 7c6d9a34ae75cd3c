package com.cylara.featureflags;

public final class R {
  private R() {}

  public static final class color {
    private color() {}
  }

  public static final class dimen {
    private dimen() {}
  }

  public static final class drawable {
    private drawable() {}
  }

  public static final class font {
    private font() {}
  }

  public static final class id {
    private id() {}
  }

  public static final class layout {
    private layout() {}
  }

  public static final class string {
    public static int change_number_value=2131886262;

    public static int change_text_value=2131886263;

    public static int enable_override=2131886364;

    public static int enabled=2131886365;

    public static int launch_darkly=2131886468;

    public static int no_server_value=2131886786;

    public static int number_value=2131886794;

    public static int pref_key_features_category=2131886924;

    public static int text_value=2131887184;

    private string() {}
  }

  public static final class style {
    private style() {}
  }

  public static final class xml {
    public static int feature_override_preferences=2132148227;

    public static int feature_preferences=2132148228;

    private xml() {}
  }
}
