/*
 * Holds app-wide values in one class: Bluetooth identifiers for the probe and its firmware-update
 * service, SharedPreferences keys, broadcast action names, permission lists and resource-id
 * tables. Besides the constants, several public static fields are mutable and act as process-wide
 * state that any class can read or overwrite, such as connection status, device settings and the
 * chosen language index. The resource arrays share the food index and doneness level that
 * PreferenceAct uses, so their order and lengths must stay in step with its temperature tables.
 */
package com.ky.bbqwireless.entity;

import android.Manifest;

import com.ky.bbqwireless.R;

public class Constant {
    public final static String APP_ID = "hsBBQWireless";

    /**
     * Service and the characteristic written to in normal operation; lookups on the device only
     * succeed if these match the UUIDs it exposes.
     */
    public final static String DEVICE_SERVICE_UUID = "0000cee0-0000-1000-8000-00805f9b34fb";
    public final static String CHARACTERISTIC_WRITE_UUID = "0000cee1-0000-1000-8000-00805f9b34fb";

    public final static String DEVICE_NAME = "TZ-IC09";
    /**
     * Mutable shared state, not constants: this and the device settings below hold their values
     * only for the life of the process and are visible to every class.
     */
    public static String bindMac="";
    public static boolean IS_CONNECTED=false; //是否已经连接

    public static boolean DEVICE_UNIT=true;  //单位
    public static boolean DEVICE_RING =true;//铃声
    public static boolean DEVICE_BUZZER =true;//蜂鸣器
    public static boolean DEVICE_VIBRATION=true;//震动
    public static int     DEVICE_INTERVAL=5;//间隔时间
    public static boolean isAppBackstage=false;//App是否处于后台

    //语言
    public final static String[] language = {"auto", "en", "de", "fr", "it", "es", "nl"};
    /**
     * Parallel to language: the label at index i names the code at index i, so Auto at 0 pairs
     * with auto and English at 1 with en, and LanguageAct uses one index into both.
     */
    public final static String[] LANGUAGE_ARRAY = new String[]{"Auto", "English", "Deutsch", "Français", "Italiano", "Español", "Nederlands"};
    /**
     * Index into language and LANGUAGE_ARRAY; LanguageAct reads it as the current choice and
     * overwrites it when the user confirms a new one.
     */
    public static int LANGUAGE_POSITION = 0;//默认Auto

    //蓝牙
    public final static int SCAN_REQUEST_CODE = 0X37;

    //定义查询web app版本
    public static final String updateUrl = "http://www.update-server.example/api/index/getAppversion.html";//web地址

    //定义从云平台获取升级包（蓝牙升级）
    public static final String FIRMWARE_VERSION_CODE = "FIRMWARE_VERSION_CODE";
    public static final String FIRMWARE_PATH = "FIRMWARE_PATH";
    public static final String FIRMWARE_URL = "FIRMWARE_URL";
    public static final String FIRMWARE_TEXT = "FIRMWARE_TEXT";
    public static final String FirmwareUrl="";

    //上拉权限请求
    public final static String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Holds only the two storage permissions that needPermissions also lists.
     */
    public final static String[] needWritePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    //SharedPreferences configType
    public static final String SP_LANGUAGE_POSITION = "SP_LANGUAGE_POSITION";
    /**
     * Preference keys are matched by their string value, so changing any of these strings loses
     * values already saved under the old key.
     */
    public static final String SP_CHECK_NOTIFY = "SP_CHECK_NOTIFY";
    public static final String SP_DEVICE_TYPE = "SP_DEVICE_TYPE";
    public static final String SP_DEVICE_INTERVAL = "SP_DEVICE_INTERVAL";
    public static final String SP_DEVICE_BUZZER = "DEVICE_BUZZER";
    public static final String SP_DEVICE_UNIT = "SP_DEVICE_UNIT";
    public static final String SP_DEVICE_RING = "SP_DEVICE_RING";
    public static final String SP_DEVICE_VIBRATION = "SP_DEVICE_VIBRATION";
    public static final String SP_BIND_DEVICE = "BBQ_BIND_DEVICE";


    //语言
    public static final String LANGUAGE_CONFIG = "LANGUAGE_CONFIG";
    /**
     * LanguageAct stores the chosen index under LANGUAGE_INDEX and the matching language code
     * under LANGUAGE_CONFIG.
     */
    public static final String LANGUAGE_INDEX = "LANGUAGE_INDEX";
    //升级信号
    public static final String ACTION_DFU = "com.ky.bbqwireless.ACTION_DFU";
    public static final String ACTION_UNBIND = "com.ky.bbqwireless.ACTION_UNBIND";
    public static final String ACTION_BUZZER = "com.ky.bbqwireless.ACTION_BUZZER";
    public static final String ACTION_UNIT = "com.ky.bbqwireless.ACTION_UNIT";
    //告警广播
    public static final String ACTION_ALARM_I = "com.ky.bbqwireless.ACTION_ALARM_I";
    public static final String ACTION_ALARM_II = "com.ky.bbqwireless.ACTION_ALARM_II";


    //升级
    public static final String service_dfu_uuid = "00010203-0405-0607-0809-0a0b0c0d1910";
    /**
     * Service and write characteristic for firmware update, kept apart from the
     * DEVICE_SERVICE_UUID pair used in normal operation.
     */
    public static final String write_dfu_uuid = "00010203-0405-0607-0809-0a0b0c0d1913";


    /////APK升级包名称/////
    public static final String APK_NAME = "BBQWireless.apk";
    /////APK升级包名称/////


    /////蓝牙固件包名称/////
    public static final String FIRMWARE_NAME = "BBQWireless.ota";
    public static final String FIRMWARE = "firmware";
    public static int FIRMWARE_VERSION=0;//硬件当前版本
    public static final int SELECT_ICON_REQUEST_CODE = 0X38;
    /////蓝牙固件包名称/////

    public static final int[] ICON_RSSI = {R.mipmap.xinhao_4, R.mipmap.xinhao_3, R.mipmap.xinhao_2, R.mipmap.xinhao_1};
    public static final int[] ICON_BATTERY = {R.mipmap.home_battery1, R.mipmap.home_battery2, R.mipmap.home_battery3, R.mipmap.home_battery4};
    /**
     * Six entries, the same count as PRE_NAME, so one doneness level from 0 to 5 can index both.
     */
    public static final int[] ICON_BEEF_S = {R.mipmap.perference_beef_r, R.mipmap.perference_beef_mr, R.mipmap.perference_beef_m,
            R.mipmap.perference_beef_md, R.mipmap.perference_beef_sc, R.mipmap.perference_beef_wd};
    /**
     * ICON_DEGREE_SELECT, ICON_DEGREE_GRAY and FOOD_NAME_ARRAY each have ten entries in the same
     * food order, beef at 0 through fish at 8 plus one last entry, so a single food index picks
     * the name and both icon variants.
     */
    public static final int[] ICON_DEGREE_SELECT = {R.mipmap.niu, R.mipmap.nainiu, R.mipmap.yang, R.mipmap.lu, R.mipmap.zhu,
            R.mipmap.hamburger, R.mipmap.ji, R.mipmap.huoji, R.mipmap.yu, R.mipmap.auto_temp};
    public static final int[] ICON_DEGREE_GRAY = {R.mipmap.niu_heibai, R.mipmap.nainiu_heibai, R.mipmap.yang_heibai, R.mipmap.lu_heibai, R.mipmap.zhu_heibai,
            R.mipmap.hanbao_heibai, R.mipmap.ji_heibai, R.mipmap.huoji_heibai, R.mipmap.yu_heibai, R.mipmap.wenduji_heibai};
    /**
     * One row per food index with one icon per doneness choice; row lengths 6, 5, 5, 4, 4, 2, 2,
     * 2, 3 match PreferenceAct's temperature tables for foods 0 to 8, and the last row has one
     * icon.
     */
    public static final int[][] ICON_DEGREE = {
            {R.mipmap.beef1, R.mipmap.beef2, R.mipmap.beef3, R.mipmap.beef4, R.mipmap.beef5, R.mipmap.beef6},
            {R.mipmap.veal1, R.mipmap.veal2, R.mipmap.veal3, R.mipmap.veal4, R.mipmap.veal5},
            {R.mipmap.yang_1, R.mipmap.yang_2, R.mipmap.yang_3, R.mipmap.yang_4, R.mipmap.yang_5},
            {R.mipmap.lu1, R.mipmap.lu2, R.mipmap.lu3, R.mipmap.lu4},
            {R.mipmap.zhu_1, R.mipmap.zhu_2, R.mipmap.zhu_3, R.mipmap.zhu_4},
            {R.mipmap.hamburger_1, R.mipmap.hamburger_2},
            {R.mipmap.ji_1, R.mipmap.ji_2},
            {R.mipmap.huoji1, R.mipmap.huoji2},
            {R.mipmap.yu1, R.mipmap.yu2, R.mipmap.yu3},
            {R.mipmap.wenduji_1}
    };

    public static final int[] FOOD_NAME_ARRAY = {R.string.beef, R.string.veal, R.string.lamb, R.string.venison, R.string.pork,
            R.string.hamburger, R.string.chicken, R.string.turkey, R.string.fish, R.string.collection};
    /**
     * Six doneness names; PreferenceAct assigns levels only in 0 to 5, so any level it produces
     * indexes this array.
     */
    public static final int[] PRE_NAME = {R.string.rare, R.string.m_rare, R.string.medium, R.string.m_well, R.string.well, R.string.slow_well};


}
