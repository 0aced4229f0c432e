/*
 * Names the JSON keys of the device-info reply and gives each a position constant equal to its
 * index in PARAMS, e.g. FW_VER = 5 selects "fw_ver".
 */
package com.pelbevex.tool;

public class DeviceInfoType {
    /**
     * The order here sets where DeviceInfo stores each value, so the keys and the constants must
     * stay aligned.
     */
    public final static String PARAMS[] = {"brand", "model", "device_sn", "wifi_mac", "wifi_ssid", "fw_ver", "api_ver", "app_type", "logo"
                                            , "chip", "http"};
    public final static int BRAND       = 0;
    public final static int MODEL       = 1;
    public final static int DEVICE_SN   = 2;
    public final static int WIFI_MAC    = 3;
    public final static int WIFI_SSID   = 4;
    public final static int FW_VER      = 5;
    public final static int API_VER     = 6;
    public final static int APP_TYPE    = 7;
    public final static int LOGO        = 8;
    public final static int CHIP        = 9;
    public final static int HTTP        = 10;


}
