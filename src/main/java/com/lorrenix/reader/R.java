package com.lorrenix.reader;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent = 2131034137;

    public static int background = 2131034142;

    public static int error_red = 2131034205;

    public static int primary = 2131034863;

    public static int primary_dark = 2131034864;

    public static int success_green = 2131034879;

    public static int surface = 2131034880;

    public static int text_primary = 2131034887;

    public static int text_secondary = 2131034888;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_input_box = 2131165305;

    public static int bg_overlay_glass = 2131165306;

    public static int bg_page_chip = 2131165307;

    public static int circle_pulse = 2131165316;

    public static int ic_app_logo = 2131165322;

    public static int ic_arrow_back = 2131165323;

    public static int ic_brightness = 2131165325;

    public static int ic_grid_view = 2131165334;

    public static int ic_night_mode = 2131165343;

    public static int rounded_dialog_bg = 2131165417;
  }

  public static final class font {
    private font() {}

    public static int inter_bold = 2131230720;

    public static int inter_medium = 2131230721;

    public static int inter_regular = 2131230722;

    public static int montserrat_bold = 2131230723;

    public static int montserrat_regular = 2131230724;

    public static int montserrat_semibold = 2131230725;
  }

  public static final class id {
    private id() {}

    public static int btnBack = 2131296355;

    public static int btnBrightness = 2131296356;

    public static int btnCancelBrightness = 2131296357;

    public static int btnCancelJump = 2131296358;

    public static int btnConfirmJump = 2131296359;

    public static int btnGridView = 2131296360;

    public static int btnJumpToPage = 2131296361;

    public static int btnNextPage = 2131296362;

    public static int btnNightMode = 2131296363;

    public static int btnPrevPage = 2131296364;

    public static int etPageNumber = 2131296449;

    public static int ivSplashLogo = 2131296502;

    public static int ivThumb = 2131296503;

    public static int layoutBottomOverlay = 2131296508;

    public static int layoutTopOverlay = 2131296509;

    public static int progressPdf = 2131296632;

    public static int pulseView1 = 2131296635;

    public static int pulseView2 = 2131296636;

    public static int rvThumbnails = 2131296648;

    public static int seekBarBrightness = 2131296669;

    public static int seekBarPage = 2131296670;

    public static int tvAppName = 2131296758;

    public static int tvAppSub = 2131296759;

    public static int tvBrightnessValue = 2131296760;

    public static int tvFooter = 2131296761;

    public static int tvJumpError = 2131296762;

    public static int tvJumpSubtitle = 2131296763;

    public static int tvPageIndicator = 2131296764;

    public static int tvThumbPage = 2131296765;

    public static int tvViewerSub = 2131296766;

    public static int tvViewerTitle = 2131296767;

    public static int viewPagerPdf = 2131296774;
  }

  public static final class layout {
    private layout() {}

    public static int activity_pdf_viewer = 2131492892;

    public static int activity_splash = 2131492893;

    public static int dialog_brightness = 2131492910;

    public static int dialog_jump_page = 2131492911;

    public static int item_thumbnail = 2131492914;

    public static int layout_grid_view = 2131492915;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689500;

    public static int btn_activate = 2131689508;

    public static int desc_activation = 2131689524;

    public static int hint_uuid = 2131689532;

    public static int text_anti_piracy = 2131689715;

    public static int title_activation = 2131689716;
  }

  public static final class style {
    private style() {}

    public static int Theme_LorreNix = 2131755562;
  }
}
