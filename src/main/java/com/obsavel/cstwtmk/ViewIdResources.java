/*
 * Lists view identifier names as static final int constants, the third flat table beside the
 * drawable and string ones, with no methods or state. All values fall between 2131296270 and
 * 2131298130, above the drawable range and below the string range, and no two are equal.
 * Declaration order matches ascending value for every field except waterMarkRCV, so code that
 * needs sorted order, such as a binary search over these numbers, must sort them first. Like the
 * other tables, each constant is compiled into the classes that read it.
 */
package com.obsavel.cstwtmk;

/**
 * Final and fully static; the implicit public constructor yields an empty object.
 */
public final class ViewIdResources {

    /**
     * Lowest value, 2131296270; the next, action_bar, is 3 higher, so gaps appear from the very
     * start.
     */
    public static final int action0 = 2131296270;

    /**
     * action_bar through action_bar_title take seven consecutive values, 2131296273 to 2131296279;
     * action_container then skips 2131296280.
     */
    public static final int action_bar = 2131296273;

    public static final int action_bar_activity_content = 2131296274;

    public static final int action_bar_container = 2131296275;

    public static final int action_bar_root = 2131296276;

    public static final int action_bar_spinner = 2131296277;

    public static final int action_bar_subtitle = 2131296278;

    public static final int action_bar_title = 2131296279;

    public static final int action_container = 2131296281;

    public static final int action_context_bar = 2131296282;

    public static final int action_divider = 2131296283;

    public static final int action_image = 2131296288;

    public static final int action_menu_divider = 2131296290;

    public static final int action_menu_presenter = 2131296291;

    public static final int action_mode_bar = 2131296292;

    public static final int action_mode_bar_stub = 2131296293;

    public static final int action_mode_close_button = 2131296294;

    public static final int action_text = 2131296305;

    /**
     * actions at 2131296311 and activity_chooser_view_content at 2131296312 are adjacent, then add
     * jumps 20 to 2131296332.
     */
    public static final int actions = 2131296311;

    public static final int activity_chooser_view_content = 2131296312;

    /**
     * Starts five consecutive values, 2131296332 to 2131296336, through adjust_width.
     */
    public static final int add = 2131296332;

    public static final int addImageBtn = 2131296333;

    public static final int addTextBtn = 2131296334;

    public static final int adjust_height = 2131296335;

    public static final int adjust_width = 2131296336;

    public static final int alertTitle = 2131296369;

    public static final int alphaSeekBar = 2131296372;

    public static final int always = 2131296373;

    public static final int async = 2131296377;

    public static final int auto = 2131296379;

    public static final int beginning = 2131296385;

    public static final int blocking = 2131296388;

    public static final int bottom = 2131296390;

    /**
     * btnLayout, 2131296463, sits 73 above bottom at 2131296390, one of the larger gaps in the
     * first part of the list.
     */
    public static final int btnLayout = 2131296463;

    public static final int buttonPanel = 2131296510;

    public static final int cancel_action = 2131296515;

    public static final int checkbox = 2131296530;

    public static final int chronometer = 2131296536;

    public static final int collapseActionView = 2131296561;

    public static final int color_panel = 2131296562;

    public static final int content = 2131296593;

    public static final int contentPanel = 2131296594;

    public static final int cpsb_color_picker_seekbar = 2131296597;

    public static final int custom = 2131296600;

    public static final int customPanel = 2131296601;

    public static final int customSwitch = 2131296603;

    public static final int dark = 2131296609;

    public static final int decor_content_parent = 2131296612;

    public static final int default_activity_button = 2131296613;

    public static final int deleteBtn = 2131296615;

    public static final int disableHome = 2131296633;

    public static final int editBtn = 2131296640;

    public static final int editContainer = 2131296641;

    public static final int editTextView = 2131296642;

    public static final int edit_query = 2131296655;

    public static final int end = 2131296675;

    public static final int end_padder = 2131296677;

    public static final int enlargeBtn = 2131296678;

    public static final int expand_activities_button = 2131296697;

    public static final int expanded_menu = 2131296698;

    public static final int footerView = 2131296745;

    public static final int forever = 2131296746;

    public static final int group_divider = 2131296767;

    public static final int home = 2131296788;

    public static final int homeAsUp = 2131296789;

    public static final int icon = 2131296805;

    public static final int icon_group = 2131296806;

    public static final int icon_only = 2131296807;

    public static final int ifRoom = 2131296810;

    public static final int image = 2131296818;

    public static final int info = 2131296849;

    public static final int italic = 2131296854;

    public static final int item_touch_helper_previous_elevation = 2131296878;

    /**
     * left jumps from 2131296878 to 2131297083, a gap of 205, and starts four consecutive values
     * through line3 at 2131297086 before listMode skips one to 2131297088.
     */
    public static final int left = 2131297083;

    public static final int light = 2131297084;

    public static final int line1 = 2131297085;

    public static final int line3 = 2131297086;

    public static final int listMode = 2131297088;

    public static final int list_item = 2131297091;

    /**
     * The three loadMore fields take consecutive values 2131297285, 2131297286 and 2131297287.
     */
    public static final int loadMoreLayout = 2131297285;

    public static final int loadMoreProgressBar = 2131297286;

    public static final int loadMoreText = 2131297287;

    public static final int media_actions = 2131297303;

    public static final int message = 2131297307;

    public static final int middle = 2131297309;

    public static final int multiply = 2131297315;

    public static final int never = 2131297329;

    public static final int none = 2131297333;

    public static final int normal = 2131297334;

    /**
     * notification_background, notification_main_column and notification_main_column_container are
     * consecutive, 2131297339 to 2131297341.
     */
    public static final int notification_background = 2131297339;

    public static final int notification_main_column = 2131297340;

    public static final int notification_main_column_container = 2131297341;

    public static final int okBtn = 2131297344;

    public static final int paramEditLayout = 2131297362;

    public static final int parentPanel = 2131297364;

    public static final int progress_circular = 2131297390;

    public static final int progress_horizontal = 2131297392;

    public static final int radio = 2131297398;

    public static final int recycler_view = 2131297441;

    public static final int right = 2131297448;

    public static final int right_icon = 2131297449;

    public static final int right_side = 2131297450;

    /**
     * rotationBtn, 2131297581, follows right_side at 2131297450 after a gap of 131.
     */
    public static final int rotationBtn = 2131297581;

    public static final int screen = 2131297616;

    public static final int scrollIndicatorDown = 2131297618;

    public static final int scrollIndicatorUp = 2131297619;

    public static final int scrollView = 2131297620;

    /**
     * Starts the longest unbroken run in this class: ten values, 2131297627 to 2131297636, from
     * search_badge to search_voice_btn.
     */
    public static final int search_badge = 2131297627;

    public static final int search_bar = 2131297628;

    public static final int search_button = 2131297629;

    public static final int search_close_btn = 2131297630;

    public static final int search_edit_frame = 2131297631;

    public static final int search_go_btn = 2131297632;

    public static final int search_mag_icon = 2131297633;

    public static final int search_plate = 2131297634;

    public static final int search_src_text = 2131297635;

    public static final int search_voice_btn = 2131297636;

    public static final int select_dialog_listview = 2131297650;

    public static final int shortcut = 2131297672;

    public static final int showCustom = 2131297673;

    public static final int showHome = 2131297674;

    public static final int showTitle = 2131297676;

    public static final int sizeSeekBar = 2131297678;

    public static final int spacer = 2131297695;

    public static final int split_action_bar = 2131297700;

    public static final int src_atop = 2131297705;

    public static final int src_in = 2131297706;

    public static final int src_over = 2131297707;

    public static final int standard = 2131297709;

    public static final int start = 2131297710;

    public static final int status_bar_latest_event_content = 2131297715;

    public static final int submenuarrow = 2131297723;

    public static final int submit_area = 2131297724;

    public static final int swipeRefreshLayout = 2131297726;

    public static final int tabMode = 2131297729;

    /**
     * The three tag_ fields are consecutive, 2131297731 to 2131297733.
     */
    public static final int tag_transition_group = 2131297731;

    public static final int tag_unhandled_key_event_manager = 2131297732;

    public static final int tag_unhandled_key_listeners = 2131297733;

    /**
     * text through textSpacerNoTitle form five consecutive values, 2131297735 to 2131297739;
     * textView then skips 2131297740.
     */
    public static final int text = 2131297735;

    public static final int text2 = 2131297736;

    public static final int textContentTv = 2131297737;

    public static final int textSpacerNoButtons = 2131297738;

    public static final int textSpacerNoTitle = 2131297739;

    public static final int textView = 2131297741;

    public static final int thumbIconIv = 2131297761;

    public static final int time = 2131297762;

    /**
     * title, titleDividerNoCustom, titleLayout, titleTv and title_template take five consecutive
     * values, 2131297767 to 2131297771.
     */
    public static final int title = 2131297767;

    public static final int titleDividerNoCustom = 2131297768;

    public static final int titleLayout = 2131297769;

    public static final int titleTv = 2131297770;

    public static final int title_template = 2131297771;

    public static final int toolbar = 2131297788;

    public static final int top = 2131297815;

    public static final int topPanel = 2131297816;

    /**
     * uniform at 2131298071 lies 255 above topPanel at 2131297816, the widest gap between
     * neighbouring fields in this class.
     */
    public static final int uniform = 2131298071;

    public static final int up = 2131298075;

    public static final int useLogo = 2131298076;

    public static final int viewContainer = 2131298095;

    public static final int wide = 2131298127;

    public static final int withText = 2131298128;

    /**
     * Declared after withText although its value, 2131298117, is lower; by value it falls between
     * viewContainer at 2131298095 and wide at 2131298127. It matches no other value, so it still
     * works as a distinct switch case label or map key.
     */
    public static final int waterMarkRCV = 2131298117;

    /**
     * 2131298130 is the highest view id and 2 above withText, with waterMarkRCV's lower value
     * declared in between.
     */
    public static final int wrap_content = 2131298130;

}
