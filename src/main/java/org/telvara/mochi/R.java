package org.telvara.mochi;

public final class R {
  private R() {}

  public static final class mipmap {
    public static int ic_launcher = 2131558418;

    public static int ic_launcher_foreground = 2131558419;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131755129;

    public static int launcher_chat = 2131756335;

    public static int launcher_chess = 2131756336;

    public static int launcher_crm = 2131756337;

    public static int launcher_feeds = 2131756338;

    public static int launcher_forums = 2131756339;

    public static int launcher_go = 2131756340;

    public static int launcher_market = 2131756341;

    public static int launcher_people = 2131756342;

    public static int launcher_projects = 2131756343;

    public static int launcher_settings = 2131756344;

    public static int launcher_staff = 2131756345;

    public static int launcher_wikis = 2131756346;

    public static int launcher_words = 2131756347;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Mochi = 2131820592;

    private style() {
    }
  }

  public static final class xml {
    public static int update_paths = 2131951617;

    private xml() {
    }
  }
}
