/*
 * Holds the app's fixed settings as public static final constants: a debug switch, request keys,
 * version strings, a default page size of 15 and device type codes.
 */
package com.quaviza.util;

/**
 * @Description 属性配置参数
 * @ClassName AppConfig
 */
public class AppConfig {
    public static final boolean DEBUG = false;// 调试模式 true打开debug false关闭
    public static final String APP_KEY = "YOUR_APP_KEY" ;
    public static final String APP_VERSION = "1.4.0" ;
    public static final int DEFAULT_PAGE_SIZE = 15 ;
    public static final String WEB_REQUEST_KEY = "YOUR_WEB_REQUEST_KEY"; // API请求KEY
    public static final int ANDROID = 1;  //设备类型
    public static final int CLIENT = 0 ;
    public static final String API_VERSION = "1.0.0"; //接口版本号
    public static final String DEVICE_TYPE = "android" ;
}
