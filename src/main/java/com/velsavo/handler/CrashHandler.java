/*
 * Process-wide handler for uncaught exceptions, kept as a single shared instance. init must be
 * called with a context before it takes effect; it then replaces the default handler for every
 * thread, so a crash on any thread is logged with the registering context's class name and the
 * process is killed.
 */
package com.velsavo.handler;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常后结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private String contextName;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** 注册为默认的未捕获异常处理器 */
	public void init(Context context) {
		// Only the class name is kept, not the Context itself, so the handler holds no reference
		// to the activity that registered it; each later init call overwrites the name.
		contextName = context.getClass().getName();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "程序异常(" + contextName + "," + thread.getName() + ")", ex);
		// Killing the process here stops the runtime from going on to its own crash handling,
		// because this handler replaced the default one.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
