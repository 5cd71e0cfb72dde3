/*
 * Integer message codes shared by the UI code, grouped by prefix: connection states, action
 * notifications, product activation results and app-wide events. Every value is different, so a
 * switch on any of them can tell each case apart.
 */
package com.cyveria.speedplay.util;

public class UICommonParams {
    /**
     * The three connection states use consecutive codes 1000 to 1002.
     */
    public final static int MSG_CONNECT_STATUS_DISCONNECTED = 1000;
    public final static int MSG_CONNECT_STATUS_CONNECTING = 1001;
    public final static int MSG_CONNECT_STATUS_CONNECTED = 1002;

    public final static int MSG_FRAGMENT_REFRESH = 1052;

    /**
     * -1 marks a message argument that carries no valid value.
     */
    public static final int MSG_ARG_INVALID = -1;

    public final static int MSG_CONNECT_FAIL_TIMEOUT = 1011;
    
    /**
     * Action codes sit in the 100s range, well apart from the connection codes in the 1000s.
     */
    public static final int MSG_ACTION_WIFI_AP_STATE = 100;
    public static final int MSG_ACTION_MFI_DEVICE_ID_GET = 102;
    public static final int MSG_ACTION_HAL_LAYER_ERROR_CODE_UPDATE = 103;
    public static final int MSG_ACTION_BLUETOOTH_CONNECT_STATUS = 104;
    public static final int MSG_ACTION_SHOW_ACTIVATE_FENNORA = 105;
    public static final int MSG_ACTION_SD_STATUS_NOTIFY = 106;

    
    /**
     * Activation results use 4521 to 4523: success, failure, and not authorised.
     */
    public static final int MSG_ACTION_ACTIVATE_PRODUCT_SUCCESS = 4521;
    public static final int MSG_ACTION_ACTIVATE_PRODUCT_FAILED = 4522;   //激活失败
    public static final int MSG_ACTION_ACTIVATE_PRODUCT_UNDO_AUTH = 4523;   //未授权

    public static final int MSG_ENVIRONMENT_ERROR_CODE = 7000;

    public static final int MSG_ACTION_EXIT_APP = 6000;

    public static final int MSG_REFRESH_ZHONGHONG_OPTION_LAYOUT = 9999;

}
