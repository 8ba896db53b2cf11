package com.lornerex.gamestrategy.update;

import android.util.Log;

class DebugLogger {

	private String tag;
	private int level;

	/**
	 * 以tag和level作为Log.isLoggable的参数， 决定是否记录本次的日志基本信息
	 * 
	 * @return 是否需要记录本次的日志基本信息
	 */
	final boolean isLoggable() {
		return Log.isLoggable(this.tag, this.level);
	}

	/**
	 * 记录一条新的日志信息（当前为空实现）
	 * 
	 * @param info
	 *            待记录的日志信息
	 */
	final void log(String info) {
	}
}
