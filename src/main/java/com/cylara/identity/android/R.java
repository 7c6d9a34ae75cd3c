package com.cylara.identity.android;

public final class R {
  private R() {}

  public static final class anim {
    public static int slide_out_to_bottom=2130772026;

    private anim() {}
  }

  public static final class animator {
    private animator() {}
  }

  public static final class array {
    public static int value_props=2130903043;

    private array() {}
  }

  public static final class attr {
    private attr() {}
  }

  public static final class bool {
    private bool() {}
  }

  public static final class color {
    public static int identityColorPrimary=2131099907;
    public static int identityErrorAlertBackground=2131099912;
    public static int identityErrorTextColor=2131099913;
    public static int identityGrey=2131099914;

    private color() {}
  }

  public static final class dimen {
    private dimen() {}
  }

  public static final class drawable {
    public static int identity_icon_hide_password=2131231399;
    public static int identity_icon_show_password=2131231400;
    public static int identity_invalid_password_requirement=2131231403;
    public static int identity_invalid_password_requirement_red=2131231404;
    public static int identity_valid_password_requirement=2131231406;
    public static int identity_value_prop_1=2131231407;
    public static int identity_value_prop_2=2131231408;
    public static int identity_value_prop_3=2131231409;

    private drawable() {}
  }

  public static final class id {
    public static int action_completeProfileFragment_to_registerStatusFragment=2131361875;
    public static int action_createAccountFragment_to_completeProfileFragment=2131361878;
    public static int action_createAccountFragment_to_createAccountWithEmailFragment=2131361879;
    public static int action_createAccountFragment_to_loginFragment=2131361880;
    public static int action_createAccountFragment_to_registerStatusFragment=2131361881;
    public static int action_createAccountFragment_to_registrationConfirmationFragment=2131361882;
    public static int action_createAccountFragment_to_whatsIncludedFragment=2131361883;
    public static int action_createAccountWithEmailFragment_to_completeProfileFragment=2131361884;
    public static int action_createAccountWithEmailFragment_to_loginFragment=2131361885;
    public static int action_createAccountWithEmailFragment_to_registerStatusFragment=2131361886;
    public static int action_createNewPasswordFragment_to_successPasswordUpdateFragment=2131361887;
    public static int action_landingFragment_to_createAccountFragment=2131361890;
    public static int action_landingFragment_to_loginFragment=2131361891;
    public static int action_landingFragment_to_whatsIncludedFragment=2131361892;
    public static int action_loginFragment_to_completeProfileFragment=2131361893;
    public static int action_loginFragment_to_createAccountFragment=2131361894;
    public static int action_loginFragment_to_resetPasswordFragment=2131361895;
    public static int action_registerStatusFragment_to_whatsIncludedFragment=2131361901;
    public static int action_registrationConfirmationFragment_to_completeProfileFragment=2131361902;
    public static int action_registrationConfirmationFragment_to_loginFragment=2131361903;
    public static int action_registrationConfirmationFragment_to_registerStatusFragment=2131361904;
    public static int action_whatsIncludedFragment_to_createAccountFragment=2131361906;
    public static int already_have_profile_link=2131361941;
    public static int already_have_profile_tv=2131361942;
    public static int back_button=2131361975;
    public static int barrier=2131362005;
    public static int benefits_accessibility_group=2131362009;
    public static int birth_year=2131362012;
    public static int brand_circle_1=2131362029;
    public static int brand_circle_2=2131362030;
    public static int brand_circle_3=2131362031;
    public static int brand_circle_4=2131362032;
    public static int brand_circle_5=2131362033;
    public static int brand_circle_6=2131362034;
    public static int brand_circle_7=2131362035;
    public static int brand_circle_8=2131362036;
    public static int brand_image_1=2131362037;
    public static int brand_image_2=2131362038;
    public static int brand_image_3=2131362039;
    public static int brand_image_4=2131362040;
    public static int brand_image_5=2131362041;
    public static int brand_image_6=2131362042;
    public static int brand_image_7=2131362043;
    public static int brand_image_8=2131362044;
    public static int brand_name=2131362045;
    public static int brands_accessibility_group=2131362047;
    public static int button_continue=2131362077;
    public static int button_continue_apple=2131362078;
    public static int button_continue_facebook=2131362079;
    public static int button_continue_google=2131362080;
    public static int button_create_account=2131362081;
    public static int button_loading=2131362087;
    public static int button_login=2131362088;
    public static int button_save_profile=2131362090;
    public static int cancel_button=2131362096;
    public static int check_circle_1=2131362144;
    public static int check_circle_2=2131362145;
    public static int check_circle_3=2131362146;
    public static int check_text_1=2131362147;
    public static int check_text_2=2131362148;
    public static int check_text_3=2131362149;
    public static int checkbox=2131362150;
    public static int close_button=2131362165;
    public static int completeProfileFragment=2131362184;
    public static int complete_profile_header=2131362185;
    public static int contact_support_link=2131362208;
    public static int createAccountFragment=2131362232;
    public static int createAccountWithEmailFragment=2131362233;
    public static int createNewPasswordFragment=2131362234;
    public static int create_account_brief_tv=2131362235;
    public static int create_account_button=2131362236;
    public static int create_account_required_label=2131362237;
    public static int create_account_subtitle=2131362238;
    public static int create_account_title=2131362239;
    public static int create_nbcu_profile_tv=2131362240;
    public static int create_profile_with_email=2131362242;
    public static int creating_profile_tv=2131362243;
    public static int data_input_explanation=2131362256;
    public static int data_input_explanation_button=2131362257;
    public static int data_input_fields=2131362258;
    public static int default_views=2131362275;
    public static int dont_have_account_link=2131362326;
    public static int dont_have_account_tv=2131362327;
    public static int edit_text=2131362348;
    public static int email_confirmation_view=2131362353;
    public static int email_input=2131362354;
    public static int email_label=2131362355;
    public static int email_tv=2131362356;
    public static int error_tv=2131362372;
    public static int explore_button=2131362427;
    public static int first_name=2131362441;
    public static int forgot_password_tv=2131362460;
    public static int fragment_login_constraint_layout=2131362464;
    public static int gender=2131362469;
    public static int help_center_barrier=2131362527;
    public static int help_center_text=2131362528;
    public static int i_understand_checkbox=2131362540;
    public static int i_understand_tv=2131362541;
    public static int identity_gender_female=2131362563;
    public static int identity_gender_male=2131362564;
    public static int identity_gender_non_binary=2131362565;
    public static int identity_gender_non_disclose=2131362566;
    public static int inline_error=2131362580;
    public static int label=2131362612;
    public static int landingFragment=2131362616;
    public static int landing_big_nbc_logo=2131362617;
    public static int landing_big_nbc_logo_bottom_anchor=2131362618;
    public static int landing_big_nbc_small_logo=2131362619;
    public static int landing_login_button=2131362620;
    public static int last_name=2131362623;
    public static int leftGuideline=2131362627;
    public static int loading_image_view_left=2131362674;
    public static int loading_image_view_middle=2131362675;
    public static int loading_image_view_right=2131362676;
    public static int loading_indicator=2131362677;
    public static int loginFragment=2131362694;
    public static int login_button=2131362695;
    public static int nav_host_fragment=2131362839;
    public static int nbc_news_with_icon_header=2131362850;
    public static int ok_button=2131362876;
    public static int or=2131362899;
    public static int password_input=2131362988;
    public static int password_reqs_layout=2131362989;
    public static int registerStatusFragment=2131363049;
    public static int registrationConfirmationFragment=2131363050;
    public static int required_label=2131363056;
    public static int requirement_image=2131363057;
    public static int requirement_text=2131363058;
    public static int rightGuideline=2131363066;
    public static int root=2131363070;
    public static int show_password_icon=2131363156;
    public static int show_password_tv=2131363157;
    public static int sign_up_tv=2131363159;
    public static int subtitle=2131363233;
    public static int success_message=2131363238;
    public static int success_views=2131363239;
    public static int swipe_refresh=2131363243;
    public static int text_input_layout=2131363300;
    public static int title=2131363326;
    public static int toolbar=2131363337;
    public static int value_prop_image=2131363466;
    public static int value_prop_recycler_view=2131363467;
    public static int value_prop_text=2131363468;
    public static int vppa_view=2131363539;
    public static int webview=2131363546;
    public static int welcome_tv=2131363548;
    public static int whatsIncludedFragment=2131363550;
    public static int whats_included_cta=2131363551;
    public static int whats_included_tv=2131363552;
    public static int year_picker=2131363566;
    public static int zip_code=2131363567;

    private id() {}
  }

  public static final class integer {
    private integer() {}
  }

  public static final class interpolator {
    private interpolator() {}
  }

  public static final class layout {
    public static int activity_identity=2131558430;
    public static int activity_identity_web_page=2131558431;
    public static int data_input_view=2131558472;
    public static int data_input_view_explanation=2131558473;
    public static int dialog_year_picker=2131558491;
    public static int fragment_complete_profile=2131558508;
    public static int fragment_create_account=2131558509;
    public static int fragment_create_account_without_fields=2131558510;
    public static int fragment_create_new_password=2131558511;
    public static int fragment_email_registration=2131558513;
    public static int fragment_landing=2131558516;
    public static int fragment_login=2131558518;
    public static int fragment_password_update_success=2131558529;
    public static int fragment_registration_success=2131558530;
    public static int fragment_reset_password=2131558531;
    public static int fragment_third_party_registration=2131558533;
    public static int fragment_whats_included=2131558535;
    public static int identity_checkbox=2131558540;
    public static int identity_text_field=2131558541;
    public static int loading_indicator_view=2131558551;
    public static int loading_state_button=2131558552;
    public static int outlined_loading_button=2131558702;
    public static int password_requirement_row=2131558707;
    public static int value_prop_row=2131558814;
    public static int vppa_view=2131558822;

    private layout() {}
  }

  public static final class menu {
    public static int identity_gender_popup_menu=2131689474;

    private menu() {}
  }

  public static final class navigation {
    public static int nav_identity=2131755008;

    private navigation() {}
  }

  public static final class plurals {
    private plurals() {}
  }

  public static final class raw {
    public static int identity_config=2131886085;

    private raw() {}
  }

  public static final class string {
    public static int identity_accessibility_loading=2131951965;
    public static int identity_accessibility_role_button=2131951966;
    public static int identity_accessibility_role_error_banner=2131951967;
    public static int identity_accessibility_role_heading=2131951968;
    public static int identity_accessibility_role_link=2131951969;
    public static int identity_birth_year_field_hint=2131951974;
    public static int identity_data_input_explanation_text=2131951995;
    public static int identity_data_input_not_required_template=2131951996;
    public static int identity_data_input_required_template=2131951999;
    public static int identity_data_input_required_template_content_description=2131952000;
    public static int identity_error_account_exists_error_message=2131952005;
    public static int identity_error_cannot_find_email=2131952007;
    public static int identity_error_failed_to_connect=2131952008;
    public static int identity_error_invalid_email=2131952010;
    public static int identity_error_invalid_email_or_pw=2131952011;
    public static int identity_error_invalid_pw=2131952012;
    public static int identity_error_no_account_error_message=2131952014;
    public static int identity_error_too_many_attempts=2131952015;
    public static int identity_explore_button=2131952016;
    public static int identity_fallback_password_validation=2131952017;
    public static int identity_first_name_field_hint=2131952018;
    public static int identity_gender_female_title=2131952019;
    public static int identity_gender_field_hint=2131952020;
    public static int identity_gender_male_title=2131952021;
    public static int identity_gender_non_binary_title=2131952022;
    public static int identity_gender_not_disclose_title=2131952023;
    public static int identity_hide_password=2131952024;
    public static int identity_last_name_field_hint=2131952027;
    public static int identity_password_validation_at_least_10_chars=2131952041;
    public static int identity_password_validation_cannot_contain_email=2131952042;
    public static int identity_password_validation_cannot_contain_forbidden_characters=2131952043;
    public static int identity_password_validation_cannot_contain_password=2131952044;
    public static int identity_password_validation_cannot_contain_spaces=2131952045;
    public static int identity_password_validation_checked_content_description=2131952046;
    public static int identity_password_validation_contains_letter=2131952047;
    public static int identity_password_validation_contains_number=2131952048;
    public static int identity_password_validation_fewer_than_257=2131952049;
    public static int identity_password_validation_unchecked_content_description=2131952050;
    public static int identity_privacy_policy_link=2131952051;
    public static int identity_reset_password_subtitle=2131952053;
    public static int identity_reset_password_subtitle_content_description=2131952054;
    public static int identity_reset_password_subtitle_success=2131952055;
    public static int identity_reset_password_subtitle_success_content_description=2131952056;
    public static int identity_reset_password_title=2131952061;
    public static int identity_reset_password_title_success=2131952062;
    public static int identity_show_password=2131952063;
    public static int identity_terms_of_use_link=2131952066;
    public static int identity_third_party_apple_sign_up=2131952067;
    public static int identity_third_party_apple_sign_up_content_description=2131952068;
    public static int identity_third_party_button=2131952069;
    public static int identity_third_party_data_collection_apple_sign_up=2131952070;
    public static int identity_third_party_data_collection_apple_sign_up_content_description=2131952071;
    public static int identity_third_party_data_collection_button=2131952072;
    public static int identity_third_party_data_collection_facebook_sign_up=2131952073;
    public static int identity_third_party_data_collection_facebook_sign_up_content_description=2131952074;
    public static int identity_third_party_data_collection_google_sign_up=2131952075;
    public static int identity_third_party_data_collection_google_sign_up_content_description=2131952076;
    public static int identity_third_party_email_confirmation_content_description=2131952078;
    public static int identity_third_party_facebook_sign_up=2131952079;
    public static int identity_third_party_facebook_sign_up_content_description=2131952080;
    public static int identity_third_party_google_sign_up=2131952081;
    public static int identity_third_party_google_sign_up_content_description=2131952082;
    public static int identity_vppa_check_text_link_text=2131952087;
    public static int identity_whats_included_create_account_button=2131952101;
    public static int identity_zip_code_field_hint=2131952106;

    private string() {}
  }

  public static final class style {
    public static int IdentityTheme=2132017506;

    private style() {}
  }

  public static final class styleable {
    public static int AccessibilityOverlay_baseContentDescription = 0;

    public static int AccessibilityOverlay_referenced_ids = 1;

    public static int IdentityCheckbox_enabled = 0;
    public static int IdentityCheckbox_fontFamily = 1;
    public static int IdentityCheckbox_maxLines = 2;
    public static int IdentityCheckbox_singleLine = 3;
    public static int IdentityCheckbox_text = 4;
    public static int IdentityCheckbox_textColor = 5;
    public static int IdentityCheckbox_textColorLink = 6;
    public static int IdentityCheckbox_textSize = 7;

    public static int IdentityLoadingIndicator_color = 0;

    public static int IdentityTextField_endIconVisible = 0;
    public static int IdentityTextField_errorMessage = 1;
    public static int IdentityTextField_errorVisible = 2;
    public static int IdentityTextField_hint = 3;
    public static int IdentityTextField_inputType = 4;
    public static int IdentityTextField_maxLength = 5;
    public static int IdentityTextField_required = 6;

    public static int LoadingStateButton_btnStyle = 0;
    public static int LoadingStateButton_enabled = 1;
    public static int LoadingStateButton_icon = 2;
    public static int LoadingStateButton_loadingColor = 3;
    public static int LoadingStateButton_text = 4;

    public static int[] AccessibilityOverlay = new int[] {
            2130968706, 2130969740
    };

    public static int[] ActionBar = new int[] {
            2130968672, 2130968679, 2130968680, 2130968990, 2130968991, 2130968992,
            2130968993, 2130968994, 2130968995, 2130969040, 2130969075, 2130969076, 2130969111, 2130969245,
            2130969253, 2130969262, 2130969263, 2130969267, 2130969290, 2130969318, 2130969449, 2130969627,
            2130969697, 2130969720, 2130969721, 2130969898, 2130969902, 2130970058, 2130970072
    };
    public static int[] ActionBarLayout = new int[] {
            16842931
    };
    public static int[] ActionMenuItemView = new int[] {
            16843071
    };
    public static int[] ActionMenuView = new int[] {
    };
    public static int[] ActionMode = new int[] {
            2130968672, 2130968679, 2130968888, 2130969245, 2130969902, 2130970072
    };
    public static int[] ActivityChooserView = new int[] {
            2130969147, 2130969297
    };
    public static int[] ActivityNavigator = new int[] {
            16842755, 2130968578, 2130969044, 2130969045, 2130969952
    };
    public static int[] AlertDialog = new int[] {
            16842994, 2130968752, 2130968755, 2130969437, 2130969438, 2130969622,
            2130969817, 2130969835
    };
    public static int[] AnimatedStateListDrawableCompat = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532,
            16843533
    };
    public static int[] AnimatedStateListDrawableItem = new int[] {
            16842960, 16843161
    };
    public static int[] AnimatedStateListDrawableTransition = new int[] {
            16843161, 16843849, 16843850, 16843851
    };
    public static int[] AppBarLayout = new int[] {
            16842964, 16843919, 16844096, 2130969111, 2130969148, 2130969426,
            2130969427, 2130969428, 2130969887
    };
    public static int[] AppBarLayoutStates = new int[] {
            2130969878, 2130969879, 2130969883, 2130969884
    };
    public static int[] AppBarLayout_Layout = new int[] {
            2130969422, 2130969423, 2130969424
    };
    public static int[] AppCompatEmojiHelper = new int[] {
    };
    public static int[] AppCompatImageView = new int[] {
            16843033, 2130969866, 2130970055, 2130970056
    };
    public static int[] AppCompatSeekBar = new int[] {
            16843074, 2130970048, 2130970049, 2130970050
    };
    public static int[] AppCompatTextHelper = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static int[] AppCompatTextView = new int[] {
            16842804, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667,
            2130969089, 2130969090, 2130969091, 2130969092, 2130969094, 2130969095, 2130969096, 2130969097,
            2130969115, 2130969185, 2130969221, 2130969230, 2130969350, 2130969430, 2130969963, 2130970020
    };
    public static int[] AppCompatTheme = new int[] {
            16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
            2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
            2130968608, 2130968609, 2130968610, 2130968611, 2130968617, 2130968631, 2130968632, 2130968633,
            2130968634, 2130968660, 2130968723, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748,
            2130968757, 2130968758, 2130968834, 2130968845, 2130968902, 2130968903, 2130968904, 2130968908,
            2130968909, 2130968910, 2130968911, 2130968937, 2130968939, 2130968961, 2130969006, 2130969066,
            2130969071, 2130969072, 2130969078, 2130969083, 2130969102, 2130969103, 2130969107, 2130969108,
            2130969110, 2130969262, 2130969282, 2130969433, 2130969434, 2130969435, 2130969436, 2130969439,
            2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447,
            2130969660, 2130969661, 2130969662, 2130969696, 2130969698, 2130969728, 2130969730, 2130969731,
            2130969732, 2130969776, 2130969786, 2130969788, 2130969789, 2130969853, 2130969854, 2130969918,
            2130969986, 2130969988, 2130969989, 2130969990, 2130969992, 2130969993, 2130969994, 2130969995,
            2130970007, 2130970009, 2130970076, 2130970077, 2130970079, 2130970080, 2130970135, 2130970150,
            2130970151, 2130970152, 2130970153, 2130970154, 2130970155, 2130970156, 2130970157, 2130970158,
            2130970159
    };
    public static int[] Badge = new int[] {
            2130968658, 2130968673, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687,
            2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696,
            2130968697, 2130968698, 2130968699, 2130969264, 2130969265, 2130969349, 2130969531, 2130969536,
            2130969636, 2130969638, 2130970131, 2130970132
    };
    public static int[] BaseProgressIndicator = new int[] {
            16843065, 2130969250, 2130969292, 2130969565, 2130969809,
            2130969811, 2130970089, 2130970092, 2130970097
    };
    public static int[] BottomAppBar = new int[] {
            2130968624, 2130968681, 2130969111, 2130969168, 2130969169, 2130969170,
            2130969171, 2130969172, 2130969173, 2130969174, 2130969254, 2130969559, 2130969626, 2130969652,
            2130969654, 2130969655, 2130969745
    };
    public static int[] BottomNavigationView = new int[] {
            16843072, 2130968980, 2130969312, 2130969795, 2130969803
    };
    public static int[] BottomSheetBehavior_Layout = new int[] {
            16843039, 16843040, 16843840, 2130968681, 2130968709,
            2130968710, 2130968711, 2130968712, 2130968713, 2130968715, 2130968716, 2130968717, 2130968718,
            2130969238, 2130969478, 2130969479, 2130969480, 2130969652, 2130969654, 2130969655, 2130969659,
            2130969795, 2130969803, 2130969808
    };
    public static int[] ButtonBarLayout = new int[] {
            2130968639
    };
    public static int[] Capability = new int[] {
            2130969727, 2130969806
    };
    public static int[] CardView = new int[] {
            16843071, 16843072, 2130968761, 2130968762, 2130968763, 2130968765, 2130968766,
            2130968767, 2130968996, 2130968997, 2130968999, 2130969000, 2130969002
    };
    public static int[] CheckedTextView = new int[] {
            16843016, 2130968831, 2130968832, 2130968833
    };
    public static int[] Chip = new int[] {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968837,
            2130968838, 2130968842, 2130968843, 2130968846, 2130968847, 2130968848, 2130968850, 2130968851,
            2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968861, 2130968862, 2130968863,
            2130968865, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887,
            2130969130, 2130969251, 2130969268, 2130969274, 2130969751, 2130969795, 2130969803, 2130969813,
            2130970010, 2130970026
    };
    public static int[] ChipGroup = new int[] {
            2130968836, 2130968857, 2130968858, 2130968859, 2130969790, 2130969836,
            2130969838
    };
    public static int[] CircularProgressIndicator = new int[] {
            2130969293, 2130969295, 2130969296
    };
    public static int[] ClockFaceView = new int[] {
            2130968877, 2130968880
    };
    public static int[] ClockHandView = new int[] {
            2130968878, 2130969509, 2130969791
    };
    public static int[] CollapsingToolbarLayout = new int[] {
            2130968893, 2130968894, 2130968895, 2130969004, 2130969150,
            2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969167,
            2130969232, 2130969535, 2130969761, 2130969763, 2130969888, 2130970058, 2130970060, 2130970061,
            2130970068, 2130970071, 2130970075
    };
    public static int[] CollapsingToolbarLayout_Layout = new int[] {
            2130969360, 2130969361
    };
    public static int[] ColorStateListItem = new int[] {
            16843173, 16843551, 16844359, 2130968640, 2130969344
    };
    public static int[] CompoundButton = new int[] {
            16843015, 2130968749, 2130968759, 2130968760
    };
    public static int[] Constraint = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968644, 2130968647, 2130968703, 2130968704, 2130968705, 2130968829, 2130968985, 2130968986,
            2130969088, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969241, 2130969362, 2130969363, 2130969364, 2130969365,
            2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373,
            2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381,
            2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389,
            2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397,
            2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405,
            2130969406, 2130969407, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414,
            2130969415, 2130969416, 2130969417, 2130969420, 2130969425, 2130969616, 2130969617, 2130969670,
            2130969679, 2130969689, 2130969722, 2130969723, 2130969724, 2130970100, 2130970102, 2130970104,
            2130970140
    };
    public static int[] ConstraintLayout_Layout = new int[] {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968703,
            2130968704, 2130968705, 2130968829, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873,
            2130968982, 2130968985, 2130968986, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969241, 2130969354, 2130969362,
            2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
            2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
            2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
            2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969409, 2130969410, 2130969411,
            2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969420, 2130969421,
            2130969425
    };
    public static int[] ConstraintLayout_placeholder = new int[] {
            2130968988, 2130969684
    };
    public static int[] ConstraintSet = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968644, 2130968647, 2130968703, 2130968704, 2130968705, 2130968829, 2130968981,
            2130968985, 2130968986, 2130969064, 2130969088, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
            2130969213, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969241, 2130969362,
            2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
            2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
            2130969379, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387,
            2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
            2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969404,
            2130969405, 2130969406, 2130969407, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413,
            2130969414, 2130969415, 2130969416, 2130969417, 2130969420, 2130969425, 2130969616, 2130969617,
            2130969670, 2130969679, 2130969689, 2130969724, 2130970102, 2130970104
    };
    public static int[] CoordinatorLayout = new int[] {
            2130969343, 2130969886
    };
    public static int[] CoordinatorLayout_Layout = new int[] {
            16842931, 2130969357, 2130969358, 2130969359, 2130969408,
            2130969418, 2130969419
    };
    public static int[] CustomAttribute = new int[] {
            2130968657, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038,
            2130969039, 2130969041, 2130969042, 2130969043, 2130969561
    };
    public static int[] DialogFragmentNavigator = new int[] {
            16842755
    };
    public static int[] DrawerArrowToggle = new int[] {
            2130968654, 2130968655, 2130968700, 2130968901, 2130969093, 2130969237,
            2130969852, 2130970032
    };
    public static int[] DrawerLayout = new int[] {
            2130969111
    };
    public static int[] ExtendedFloatingActionButton = new int[] {
            2130968892, 2130969111, 2130969158, 2130969159, 2130969251,
            2130969813, 2130969827
    };
    public static int[] ExtendedFloatingActionButton_Behavior_Layout = new int[] {
            2130968707, 2130968708
    };
    public static int[] FloatingActionButton = new int[] {
            16842766, 2130968681, 2130968682, 2130968722, 2130969111,
            2130969130, 2130969175, 2130969176, 2130969251, 2130969266, 2130969533, 2130969715, 2130969751,
            2130969795, 2130969803, 2130969813, 2130970121
    };
    public static int[] FloatingActionButton_Behavior_Layout = new int[] {
            2130968707
    };
    public static int[] FlowLayout = new int[] {
            2130969329, 2130969431
    };
    public static int[] FontFamily = new int[] {
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969228
    };
    public static int[] FontFamilyFont = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969220, 2130969229,
            2130969230, 2130969231, 2130970110
    };
    public static int[] ForegroundLinearLayout = new int[] {
            16843017, 16843264, 2130969234
    };
    public static int[] Fragment = new int[] {
            16842755, 16842960, 16842961
    };
    public static int[] FragmentContainerView = new int[] {
            16842755, 16842961
    };
    public static int[] FragmentNavigator = new int[] {
            16842755
    };
    public static int[] GradientColor = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static int[] GradientColorItem = new int[] {
            16843173, 16844052
    };
    public static int[] IdentityCheckbox = new int[] {
            2130969118, 2130969221, 2130969535, 2130969836, 2130969962, 2130970006,
            2130970008, 2130970025
    };
    public static int[] IdentityLoadingIndicator = new int[] {
            2130968901
    };
    public static int[] IdentityTextField = new int[] {
            2130969127, 2130969141, 2130969145, 2130969257, 2130969300, 2130969534,
            2130969747
    };
    public static int[] ImageFilterView = new int[] {
            2130968642, 2130968719, 2130968741, 2130969005, 2130969029, 2130969284,
            2130969285, 2130969286, 2130969288, 2130969649, 2130969753, 2130969754, 2130969756, 2130970142
    };
    public static int[] Insets = new int[] {
            2130969478, 2130969479, 2130969480, 2130969652, 2130969654, 2130969655,
            2130969657, 2130969659
    };
    public static int[] KeyAttribute = new int[] {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130969033, 2130969236, 2130969616, 2130969618,
            2130970100, 2130970102, 2130970104
    };
    public static int[] KeyCycle = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969033, 2130969236, 2130969616, 2130969618, 2130970102, 2130970104, 2130970144,
            2130970145, 2130970146, 2130970147, 2130970148
    };
    public static int[] KeyPosition = new int[] {
            2130969033, 2130969088, 2130969236, 2130969341, 2130969618, 2130969670,
            2130969673, 2130969674, 2130969675, 2130969676, 2130969839, 2130970102
    };
    public static int[] KeyTimeCycle = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969033, 2130969236, 2130969616, 2130969618, 2130970102, 2130970104,
            2130970143, 2130970144, 2130970145, 2130970146, 2130970147
    };
    public static int[] KeyTrigger = new int[] {
            2130969236, 2130969618, 2130969619, 2130969620, 2130969639, 2130969641,
            2130969642, 2130970106, 2130970107, 2130970108, 2130970137, 2130970138, 2130970139
    };
    public static int[] Layout = new int[] {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968703, 2130968704, 2130968705, 2130968829, 2130968985, 2130968986, 2130969241,
            2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
            2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377,
            2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
            2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
            2130969394, 2130969395, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969409, 2130969410, 2130969411,
            2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969420, 2130969425,
            2130969532, 2130969540, 2130969564, 2130969568
    };
    public static int[] LinearLayoutCompat = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130969076,
            2130969081, 2130969541, 2130969812
    };
    public static int[] LinearLayoutCompat_Layout = new int[] {
            16842931, 16842996, 16842997, 16843137
    };
    public static int[] LinearProgressIndicator = new int[] {
            2130969289, 2130969294
    };
    public static int[] ListPopupWindow = new int[] {
            16843436, 16843437
    };
    public static int[] LoadingImageView = new int[] {
            2130968866, 2130969280, 2130969281
    };
    public static int[] LoadingStateButton = new int[] {
            2130968742, 2130969118, 2130969267, 2130969448, 2130969962
    };
    public static int[] MaterialAlertDialog = new int[] {
            2130968674, 2130968675, 2130968676, 2130968677, 2130968681
    };
    public static int[] MaterialAlertDialogTheme = new int[] {
            2130969481, 2130969482, 2130969483, 2130969484, 2130969485,
            2130969486
    };
    public static int[] MaterialAutoCompleteTextView = new int[] {
            16843296, 16843916, 2130969101, 2130969831, 2130969832,
            2130969833, 2130969834
    };
    public static int[] MaterialButton = new int[] {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968681,
            2130968682, 2130969015, 2130969111, 2130969267, 2130969269, 2130969271, 2130969272, 2130969275,
            2130969276, 2130969751, 2130969795, 2130969803, 2130969889, 2130969890, 2130970074
    };
    public static int[] MaterialButtonToggleGroup = new int[] {
            16842766, 2130968835, 2130969790, 2130969838
    };
    public static int[] MaterialCalendar = new int[] {
            16843277, 2130968681, 2130969046, 2130969047, 2130969048, 2130969049,
            2130969633, 2130969729, 2130970164, 2130970165, 2130970166
    };
    public static int[] MaterialCalendarItem = new int[] {
            16843191, 16843192, 16843193, 16843194, 2130969310, 2130969322,
            2130969323, 2130969330, 2130969331, 2130969336
    };
    public static int[] MaterialCardView = new int[] {
            16843237, 2130968764, 2130968837, 2130968839, 2130968840, 2130968841,
            2130968842, 2130969751, 2130969795, 2130969803, 2130969880, 2130969889, 2130969890
    };
    public static int[] MaterialCheckBox = new int[] {
            16843015, 2130968749, 2130968751, 2130968753, 2130968754, 2130968759,
            2130968828, 2130968844, 2130969134, 2130969142, 2130970123
    };
    public static int[] MaterialRadioButton = new int[] {
            2130968759, 2130970123
    };
    public static int[] MaterialShape = new int[] {
            2130969795, 2130969803
    };
    public static int[] MaterialTextAppearance = new int[] {
            16843958, 16844159, 2130969430
    };
    public static int[] MaterialTextView = new int[] {
            16842804, 16844159, 2130969430
    };
    public static int[] MaterialTimePicker = new int[] {
            2130968681, 2130968879, 2130969342
    };
    public static int[] MaterialToolbar = new int[] {
            2130969450, 2130969452, 2130969626, 2130969899, 2130970059
    };
    public static int[] MenuGroup = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static int[] MenuItem = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968641,
            2130968989, 2130969275, 2130969276, 2130969637, 2130969810, 2130970082
    };
    public static int[] MenuView = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969714, 2130969891
    };
    public static int[] MockView = new int[] {
            2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575
    };
    public static int[] Motion = new int[] {
            2130968644, 2130968647, 2130969088, 2130969615, 2130969617, 2130969670,
            2130969722, 2130969723, 2130969724, 2130970102
    };
    public static int[] MotionHelper = new int[] {
            2130969640, 2130969643
    };
    public static int[] MotionLayout = new int[] {
            2130968651, 2130969030, 2130969354, 2130969576, 2130969616, 2130969814
    };
    public static int[] MotionScene = new int[] {
            2130969050, 2130969355
    };
    public static int[] MotionTelltales = new int[] {
            2130969959, 2130969960, 2130969961
    };
    public static int[] NavAction = new int[] {
            16842960, 2130969065, 2130969131, 2130969146, 2130969352, 2130969690,
            2130969691, 2130969692, 2130969693, 2130969694, 2130969749
    };
    public static int[] NavArgument = new int[] {
            16842755, 16843245, 2130968653, 2130969635
    };
    public static int[] NavDeepLink = new int[] {
            16844014, 2130968578, 2130969562, 2130970120
    };
    public static int[] NavGraphNavigator = new int[] {
            2130969869
    };
    public static int[] NavHost = new int[] {
            2130969623
    };
    public static int[] NavHostFragment = new int[] {
            2130969055
    };
    public static int[] NavInclude = new int[] {
            2130969240
    };
    public static int[] NavigationBarView = new int[] {
            2130968615, 2130968681, 2130969111, 2130969307, 2130969308, 2130969314,
            2130969315, 2130969319, 2130969320, 2130969321, 2130969333, 2130969334, 2130969335, 2130969336,
            2130969348, 2130969558
    };
    public static int[] NavigationRailView = new int[] {
            2130969244, 2130969317, 2130969560, 2130969652, 2130969657,
            2130969659, 2130969795, 2130969803
    };
    public static int[] NavigationView = new int[] {
            16842931, 16842964, 16842973, 16843039, 2130968725, 2130969079,
            2130969080, 2130969099, 2130969111, 2130969244, 2130969308, 2130969311, 2130969313, 2130969314,
            2130969315, 2130969316, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
            2130969327, 2130969328, 2130969332, 2130969334, 2130969336, 2130969337, 2130969558, 2130969795,
            2130969803, 2130969892, 2130969893, 2130969894, 2130969895, 2130970083
    };
    public static int[] Navigator = new int[] {
            16842753, 16842960, 2130969755
    };
    public static int[] OnClick = new int[] {
            2130968876, 2130969951
    };
    public static int[] OnSwipe = new int[] {
            2130968659, 2130969085, 2130969086, 2130969087, 2130969429, 2130969528,
            2130969539, 2130969621, 2130969631, 2130969645, 2130969752, 2130969861, 2130969862, 2130969863,
            2130969864, 2130969865, 2130970084, 2130970085, 2130970086
    };
    public static int[] PopupWindow = new int[] {
            16843126, 16843465, 2130969648
    };
    public static int[] PopupWindowBackgroundState = new int[] {
            2130969877
    };
    public static int[] PropertySet = new int[] {
            16842972, 16843551, 2130969396, 2130969616, 2130970140
    };
    public static int[] RadialViewGroup = new int[] {
            2130969509
    };
    public static int[] RangeSlider = new int[] {
            2130969566, 2130970130
    };
    public static int[] RecycleListView = new int[] {
            2130969651, 2130969658
    };
    public static int[] RecyclerView = new int[] {
            16842948, 16842987, 16842993, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969181, 2130969356, 2130969750, 2130969851, 2130969867
    };
    public static int[] ScrimInsetsFrameLayout = new int[] {
            2130969301
    };
    public static int[] ScrollingViewBehavior_Layout = new int[] {
            2130968714
    };
    public static int[] SearchView = new int[] {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968645, 2130968646, 2130968662, 2130968671, 2130968681, 2130968881, 2130968979, 2130969056,
            2130969239, 2130969244, 2130969252, 2130969277, 2130969353, 2130969725, 2130969726, 2130969772,
            2130969773, 2130969775, 2130969896, 2130969906, 2130970122, 2130970141
    };
    public static int[] ShapeAppearance = new int[] {
            2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016,
            2130969017, 2130969018, 2130969019, 2130969020
    };
    public static int[] ShapeableImageView = new int[] {
            2130968996, 2130968997, 2130968998, 2130968999, 2130969000,
            2130969001, 2130969002, 2130969795, 2130969803, 2130969889, 2130969890
    };
    public static int[] SignInButton = new int[] {
            2130968756, 2130968945, 2130969760
    };
    public static int[] Slider = new int[] {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969242, 2130969243,
            2130969346, 2130969347, 2130969567, 2130970033, 2130970034, 2130970039, 2130970040, 2130970041,
            2130970045, 2130970046, 2130970047, 2130970051, 2130970052, 2130970053, 2130970089, 2130970090,
            2130970091, 2130970096
    };
    public static int[] Snackbar = new int[] {
            2130969841, 2130969842, 2130969843
    };
    public static int[] SnackbarLayout = new int[] {
            16843039, 2130968613, 2130968648, 2130968678, 2130968681, 2130968682,
            2130969111, 2130969529, 2130969795, 2130969803
    };
    public static int[] Spinner = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969697
    };
    public static int[] State = new int[] {
            16842960, 2130968987
    };
    public static int[] StateListDrawable = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static int[] StateListDrawableItem = new int[] {
            16843161
    };
    public static int[] StateSet = new int[] {
            2130969058
    };
    public static int[] SwitchCompat = new int[] {
            16843044, 16843045, 16843074, 2130969816, 2130969860, 2130969914,
            2130969915, 2130969919, 2130970042, 2130970043, 2130970044, 2130970088, 2130970098, 2130970099
    };
    public static int[] SwitchMaterial = new int[] {
            2130970123
    };
    public static int[] TabItem = new int[] {
            16842754, 16842994, 16843087
    };
    public static int[] TabLayout = new int[] {
            2130969922, 2130969923, 2130969924, 2130969925, 2130969926, 2130969927,
            2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935,
            2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130969943,
            2130969945, 2130969946, 2130969948, 2130969949, 2130969950
    };
    public static int[] TextAppearance = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969221, 2130969230, 2130969963, 2130970020
    };
    public static int[] TextInputEditText = new int[] {
            2130970015
    };
    public static int[] TextInputLayout = new int[] {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737,
            2130968738, 2130968739, 2130968740, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027,
            2130969028, 2130969031, 2130969032, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
            2130969124, 2130969125, 2130969126, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139,
            2130969140, 2130969143, 2130969144, 2130969149, 2130969246, 2130969247, 2130969248, 2130969249,
            2130969258, 2130969259, 2130969260, 2130969261, 2130969665, 2130969666, 2130969667, 2130969668,
            2130969669, 2130969681, 2130969682, 2130969683, 2130969711, 2130969712, 2130969713, 2130969795,
            2130969803, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876,
            2130969903, 2130969904, 2130969905
    };
    public static int[] ThemeEnforcement = new int[] {
            16842804, 2130969128, 2130969129
    };
    public static int[] Toolbar = new int[] {
            16842927, 16843072, 2130968750, 2130968890, 2130968891, 2130968990, 2130968991,
            2130968992, 2130968993, 2130968994, 2130968995, 2130969449, 2130969451, 2130969530, 2130969558,
            2130969624, 2130969625, 2130969697, 2130969898, 2130969900, 2130969901, 2130970058, 2130970062,
            2130970063, 2130970064, 2130970065, 2130970066, 2130970067, 2130970069, 2130970070
    };
    public static int[] Tooltip = new int[] {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968681
    };
    public static int[] Transform = new int[] {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130970100
    };
    public static int[] Transition = new int[] {
            16842960, 2130968668, 2130968983, 2130968984, 2130969105, 2130969355,
            2130969613, 2130969670, 2130969868, 2130970101, 2130970103
    };
    public static int[] Variant = new int[] {
            2130968987, 2130969741, 2130969742, 2130969743, 2130969744
    };
    public static int[] View = new int[] {
            16842752, 16842970, 2130969653, 2130969656, 2130970031
    };
    public static int[] ViewBackgroundHelper = new int[] {
            16842964, 2130968681, 2130968682
    };
    public static int[] ViewPager2 = new int[] {
            16842948
    };
    public static int[] ViewStubCompat = new int[] {
            16842960, 16842994, 16842995
    };
    public static int[] com_facebook_like_view = new int[] {
            2130968967, 2130968969, 2130968970, 2130968974, 2130968975,
            2130968977
    };
    public static int[] com_facebook_login_view = new int[] {
            2130968968, 2130968972, 2130968973, 2130968978
    };
    public static int[] com_facebook_profile_picture_view = new int[] {
            2130968971, 2130968976
    };

    private styleable() {}
  }
}
