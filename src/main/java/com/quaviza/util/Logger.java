/*
 * Defines five numbered log levels, from ERROR at 1 up to VERBOS at 5, and a LOG_LEVEL threshold.
 * It also has one static method per level, each taking a tag and a message.
 */
package com.quaviza.util;

/**
 * @Description 日志打印处理
 * @ClassName Logger
 */
public class Logger {
	/**
	 * The value 0 is lower than every level constant defined below.
	 */
	public static final int LOG_LEVEL = 0;// 输出log等级控制
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOS = 5;

	public static void e(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void v(String tag, String msg) {
	}
}
