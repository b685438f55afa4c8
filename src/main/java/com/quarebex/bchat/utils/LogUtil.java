/*
 * Writes Android log entries under a fixed tag. Each message is prefixed with the calling thread,
 * source file, line and method, found from the current stack trace. Instances come from static
 * accessors that each lazily create their own instance with the same name prefix. A private
 * Hashtable-backed lookup also caches instances per class name. Output is gated by the constant
 * flag and logLevel, both fixed at compile time.
 */
package com.quarebex.bchat.utils;

import android.util.Log;

import java.util.Hashtable;

public class LogUtil {
	private static final boolean logFlag = true;
	private static final String FUCHAO = "@企信@ ";
	private static final String YIJIXIANG = "@企信@ ";
	private static final String KESEN = "@企信@ ";
	private static final String JAMES = "@企信@ ";
	private static final String XIONGMAN = "@企信@ ";

	private static LogUtil luoYilog, chenDonglog, fuChaolog, yiJiXianglog,
			xiongManlog;
	public static final String tag = "[企信]";
	/** 输出日志级别，2代表输出VERBOSE一级别的日志 **/
	private static final int logLevel = 2;

	private static Hashtable<String, LogUtil> sLoggerTable = new Hashtable<String, LogUtil>();
	private String mClassName;

	private LogUtil(String name) {

		mClassName = name;
	}

	/**
	 * Returns the cached instance for className, creating and storing one on the first request for
	 * that name.
	 */
	private static LogUtil getLogger(String className) {

		LogUtil classLogger = (LogUtil) sLoggerTable.get(className);

		if (classLogger == null) {

			classLogger = new LogUtil(className);
			sLoggerTable.put(className, classLogger);
		}

		return classLogger;
	}

	public static LogUtil LuoYiLog() {
		if (luoYilog == null)
			luoYilog = new LogUtil("@企信@ ");
		return luoYilog;
	}

	public static LogUtil ChenDongLog() {
		if (chenDonglog == null)
			chenDonglog = new LogUtil("@企信@ ");
		return chenDonglog;
	}

	public static LogUtil FuChaoLog() {
		if (fuChaolog == null)
			fuChaolog = new LogUtil("@企信@ ");
		return fuChaolog;
	}

	public static LogUtil YiJiXiangLog() {
		if (yiJiXianglog == null)
			yiJiXianglog = new LogUtil("@企信@ ");
		return yiJiXianglog;
	}

	public static LogUtil XiongManLog() {
		if (xiongManlog == null)
			xiongManlog = new LogUtil("@企信@ ");
		return xiongManlog;
	}

	/**
	 * Walks the current thread's stack from the top, skipping native frames, frames of Thread (the
	 * getStackTrace call itself) and frames of this class. The first remaining frame is the code
	 * that called a logging method. Returns null when no frame is left.
	 */
	private String getFunctionName() {

		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {

			return null;
		}

		for (StackTraceElement st : sts) {

			if (st.isNativeMethod()) {

				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {

				continue;
			}

			if (st.getClassName().equals(this.getClass().getName())) {

				continue;
			}

			return mClassName + "[ "
					+ Thread.currentThread().getName()
					+ ": "
					+ st.getFileName() + ":" + st.getLineNumber() + " "
					+ st.getMethodName() + " ]";
		}

		return null;
	}

	public void i(Object str) {
		if (logFlag) {
			// logLevel is 2, which equals Log.VERBOSE, so this test and those in the other level
			// methods all pass and every level is written.
			if (logLevel <= Log.INFO) {
				String name = getFunctionName();
				if (name != null) {
					Log.i(tag, name + " - " + str);
				} else {
					Log.i(tag, str.toString());
				}

			}
		}

	}

	public void d(Object str) {
		if (logFlag) {
			if (logLevel <= Log.DEBUG) {
				String name = getFunctionName();
				if (name != null) {
					Log.d(tag, name + " - " + str);
				} else {
					Log.d(tag, str.toString());
				}
			}
		}
	}

	public void v(Object str) {
		if (logFlag) {
			if (logLevel <= Log.VERBOSE) {
				String name = getFunctionName();
				if (name != null) {
					Log.v(tag, name + " - " + str);
				} else {
					Log.v(tag, str.toString());
				}
			}
		}
	}

	public void w(Object str) {
		if (logFlag) {
			if (logLevel <= Log.WARN) {
				String name = getFunctionName();
				if (name != null) {
					Log.w(tag, name + " - " + str);
				} else {
					Log.w(tag, str.toString());
				}
			}
		}
	}

	public void e(Object str) {
		if (logFlag) {
			if (logLevel <= Log.ERROR) {
				String name = getFunctionName();
				if (name != null) {
					Log.e(tag, name + " - " + str);
				} else {
					Log.e(tag, str.toString());
				}
			}
		}
	}

	/**
	 * Java picks this overload over e(Object) for any Exception argument. It logs the fixed
	 * message "error" with the exception's stack trace and no caller position.
	 */
	public void e(Exception ex) {
		if (logFlag) {
			if (logLevel <= Log.ERROR) {
				Log.e(tag, "error", ex);
			}
		}
	}

	public void e(String log, Throwable tr) {
		if (logFlag) {
			if (logLevel <= Log.ERROR) {

				String line = getFunctionName();
				Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}"
						+ "[" + mClassName + line + ":] " + log + "\n", tr);
			}
		}
	}
}
