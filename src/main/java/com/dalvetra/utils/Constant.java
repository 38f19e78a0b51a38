/*
 * Holds the app's shared constants: server endpoint URLs made by appending API paths to one base
 * host, the preferences file name and key strings, and integer codes for tabs and fragment types.
 * The URL constants are computed once, when the class is first loaded, so those built from
 * Host_Smartr follow the host chosen at that moment. Every field is final except api_token, which
 * other code can change at any time.
 */
package com.dalvetra.utils;

public class Constant {

    /**
     * Read from the dalvetra.host system property, with the built-in default as fallback. Each
     * path below is appended with no separator, so the host must end in a slash: with the default,
     * USER_LOGIN is the default host followed directly by api/register/login. It must stay
     * declared above the URL constants, because static fields initialise in text order.
     */
    public static final String Host_Smartr = System.getProperty("dalvetra.host", "https://app.service.example/admin/");

    /**
     * Name of the private preferences file that Prefs opens on every read and write.
     */
    public static final String PREFS_FILENAME = "the_dalvetra";
    public static final String USER_FULLNAME = "full_name";
    public static final String USER_LASTNAME = "last_name";


    public static final String customerProfileStatus = "customer_profilestatus";
    public static final String UPLOAD_IMAGE = Host_Smartr + "api/Pages/uploadImages";
    /**
     * Not final and never set in this class, so it stays null until other code assigns it, and all
     * readers share the one value.
     */
    public static String api_token;
    public static final String USER_DASHBOARD_INFO = Host_Smartr + "api/User/user_summary";
    public static final String USER_EARNINGS = Host_Smartr + "api/User/earning_history";
    public static final String USER_PROFILE_IMAGE = "user_image";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_PASSWORD = "user_pass";
    public static final String USER_SECURIITY_QUESTION = "secu_question";
    public static final String USER_SECURIITY_ANSWER = "secu_ans";
    public static final String USER_LOGIN = Host_Smartr + "api/register/login";
    public static final String USER_REGISTER = Host_Smartr + "api/register";
    /**
     * TEARMS, PRIVACY_POLICY and ABOUTUS resolve to the same get_page URL, so the constant used
     * cannot by itself select which page comes back.
     */
    public static final String TEARMS = Host_Smartr + "api/Pages/get_page";
    public static final String PRIVACY_POLICY = Host_Smartr + "api/Pages/get_page";
    public static final String ABOUTUS = Host_Smartr + "api/Pages/get_page";
    public static final String CONTACTUS = Host_Smartr + "api/Pages/contact_us";
    public static final String FAQS = Host_Smartr + "api/Pages/faqs";
    public static final String GET_LINK = Host_Smartr + "api/Pages/get_link";
    /**
     * Same URL as USER_ABOUT_DATA below.
     */
    public static final String GET_CHILD_PROFILE = Host_Smartr + "api/Refferel/get_detail";
    public static final String USER_ALL_DETAIL = Host_Smartr + "api/Refferel/user_all_details";
    public static final String USER_SOCIAL_LOGIN = Host_Smartr + "api/register/social_login";
    public static final String USER_CHANGEPASSWORD = Host_Smartr + "api/register/change_password";
    public static final String USER_REFFEREL_CODE_POST = Host_Smartr + "api/Refferel/genealogy_structure_table_insert";
    public static final String USER_ABOUT_DATA = Host_Smartr + "api/Refferel/get_detail";
    public static final String LOGOUT = Host_Smartr + "api/register/logout";
    public static final String CATEGORIES_WISE_PLAN = Host_Smartr + "api/Subscription/get_sub_plan_categories_wise";
    public static final String GET_CUSTOM = Host_Smartr + "api/Subscription/get_custom";
    public static final String CATEGORIES_LIST = Host_Smartr + "api/Subscription/get_categories";
    /**
     * Unlike the other endpoints this is a fixed absolute address over plain http, so it follows
     * neither Host_Smartr nor the dalvetra.host property.
     */
    public static final String GET_CONSULTING = "http://service.example/api/consulting";

    public static final String ADD_CART = Host_Smartr + "api/Subscription/add_cart";
    public static final String MY_CART = Host_Smartr + "api/Subscription/get_cart";
    public static final String DELETE_CART = Host_Smartr + "api/Subscription/delete_cart";
    public static final String EDIT_CONTENT_USER = Host_Smartr + "api/register/about_us_update";

    public static final String ISFBUSER = "check_fbuser";
    public static final String MAIL_VIA_FB = "mail_via_fb";
    public static final String USER_RESTOREPASSWORD = Host_Smartr + "api/register/restore_password";
    public static final String USER_FORGOTPASSWORD = Host_Smartr + "api/register/forgot_pass";
    public static final String MY_ORDER = Host_Smartr + "api/Refferel/get_subscription";
    public static final String CANCEL_ORDER = Host_Smartr + "api/Authorized/cancel";

    public static final String GET_CUSTOMER_DATA = Host_Smartr + "api/Authorized/getcustomer";
    public static final String CREATE_CUSTOMER = Host_Smartr + "api/Authorized/createcustomerprofile";
    public static final String UPDATE_CUSTOMER_DATA = Host_Smartr + "api/Authorized/updatepaymentprofile";
    public static final String PAYMENT_SINGLE = Host_Smartr + "api/Authorized/create_single";
    public static final String PAYMENT_MONTHLY = Host_Smartr + "api/Authorized/create";
    public static final String GET_NOTIFICATION = Host_Smartr + "api/Pages/notification";
    public static final String BANK_PROFILE_DATA = Host_Smartr + "api/Refferel/user_level";
    public static final String TODAY_DEALS = Host_Smartr + "api/Subscription/todays_deal";
    public static final String UPDATE_DEVICE_TOKEN = Host_Smartr + "api/User/update_device_token";

    public static final String USER_REFFERL_STATUS = "user_referral_status";

    public static final String ACTION_PRIVACY_POLICY = "privacy_policy";
    public static final String ACTION_TERMS = "terms";
    public static final String ABT = "about";
    public static final String CT = "";
    public static final String USER_REG_ID = "uer_reg_id";
    /**
     * Consecutive tab indexes from 0 to 5, six in all.
     */
    public static final int SHOP_NOW_TAB_WEBSITE = 0;
    public static final int SHOP_NOW_TAB_APPS = 1;
    public static final int SHOP_NOW_TAB_WEB_APP_COMBO = 2;
    public static final int SHOP_NOW_TAB_MARKETING = 3;
    public static final int SHOP_NOW_TAB_PUBLISHING = 4;
    public static final int SHOP_NOW_TAB_CUSTOM = 5;
    public static final String GCM_SERVERKEY = "gcm_key";
    public static final String GCM_SENDERID = "sender_id";
    public static final String STATUS_FIRST_TIME = "one_time";
    public static final String STATUS_VIDEO = "video_status";
    public static final String MTVALUE = "mt_value";
    public static final String REF_CODE = "referellcode";
    public static final String FRAGMENT_TYPE = "fragment_type";
    /**
     * Two fragment type codes, 1 and 2, defined next to the FRAGMENT_TYPE key name.
     */
    public static final int FRAGMENT_TYPE_MY_CONNECTION = 1;
    public static final int FRAGMENT_TYPE_MY_ORDERS = 2;
    public static final String ACTIVATION_TOKEN = "activation_Token";
    public static final String ACCESS_TOKEN = "access_Token";
    public static final String REFRESH_TOKEN = "refreshed_token";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String CUSTOM = "Custom";
    public static final String TYPE_CATEGORY = "type_category";
    public static final String CONVENIENCE_FEES_PERS = "convenience_fees_percent";
    public static final String CONVENIENCE_FEES = "convenience_fees";
    public static final String TAX = "tax";

    public static final String MANUAL_URL_PREFIX_1 = "http://";
    public static final String MANUAL_URL_PREFIX_2 = "https://";
    /**
     * Built from Host_Smartr like the other endpoints, so it also depends on the host's trailing
     * slash.
     */
    public static final String SHARE_PER = Host_Smartr + "api/Refferel/share_percentage";


}
