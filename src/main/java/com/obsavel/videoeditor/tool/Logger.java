/*
 * Static wrapper around android.util.Log that drops every message until enable turns the shared
 * enabled flag on, then appends the calling thread's name and sends each call to the matching Log
 * level. A null or empty tag falls back to defaultTag. Throwables are either passed to Log
 * alongside a message or, in error(String, Throwable), first rendered into a full stack-trace
 * string. The join helpers build pipe-separated strings for composing messages.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.Log;

import app.util.LogSettings;

import com.obsavel.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger{

	private static String defaultTag = "nexrecorder";
	/**
	 * Public and mutable. enable only ever sets it to true, so once logging is on it stays on
	 * unless other code writes false here directly.
	 */
	public static boolean enabled = false;

	/**
	 * Either source can switch logging on: the LogSettings check for this context, or the app
	 * being debuggable. If neither holds, the flag keeps its current value rather than being
	 * cleared.
	 */
	public static void enable(Context context){
		if(LogSettings.isLoggingEnabled(context)){
			enabled = true;
		}else if(Tools.isDebuggable(context)){
			enabled = true;
		}
	}

	public static void error(String tag, String message){
		// Add more info;
		if(!enabled || message == null) return;
		// The thread name follows a " | " separator. For example, "saved" logged from the main
		// thread becomes "saved | main".
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.e(tag, message);
		}else{
			Log.e(defaultTag, message);
		}
	}

	public static void error(String tag, String message, Throwable e){
		// Both the message and the throwable are required. A null throwable suppresses the whole
		// line rather than logging the message alone.
		if(!enabled || message == null || e == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.e(tag, message, e);
		}else{
			Log.e(defaultTag, message, e);
		}
	}

	public static void debug(String tag, String message){
		if(!enabled || message == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.d(tag, message);
		}else{
			Log.d(defaultTag, message);
		}
	}

	public static void error(String tag, Throwable e){
		if(!enabled || e == null) return;
		// The trace is flattened into the message text so it goes through the two-argument Log.e
		// like any other error line.
		String message = stackTraceToString(e);
		if(message == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.e(tag, message);
		}else{
			Log.e(defaultTag, message);
		}
	}

	public static void error(Object message){
		// Any Throwable goes to the stack-trace overload. Anything else, including null, passes
		// through String.valueOf, so a null argument logs the text "null" instead of being
		// dropped.
		if(message instanceof Throwable) error(null, (Throwable) message);
		else error(null, String.valueOf(message));
	}

	public static void getStackElement(int id){
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// Index 3 skips the frames of the stack-walking calls and of this method, so on Android it
		// normally names the caller of getStackElement. The id prefix tells call sites apart, and
		// the line is written at error level.
		if(st.length > 3) error(null, id + " " + st[3]);
	}

	public static String stackTraceToString(Throwable e){
		StringWriter sw = new StringWriter();
		// printStackTrace writes the exception, its frames and any causes into the StringWriter,
		// which is then returned as one string.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static void info(String tag, String message){
		if(!enabled || message == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.i(tag, message);
		}else{
			Log.i(defaultTag, message);
		}
	}

	public static void info(String tag, String message, Throwable e){
		if(!enabled || message == null || e == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.i(tag, message, e);
		}else{
			Log.i(defaultTag, message, e);
		}
	}

	public static void verbose(String tag, String message){
		if(!enabled || message == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.v(tag, message);
		}else{
			Log.v(defaultTag, message);
		}
	}

	public static void warn(String tag, String message){
		if(!enabled || message == null) return;
		message = message + " | " + Thread.currentThread().getName();

		if(tag != null && tag.length() > 0){
			Log.w(tag, message);
		}else{
			Log.w(defaultTag, message);
		}
	}

	public static String join(Object[] arr){
		// Returns null rather than an empty string for a null or empty array. If that result is
		// passed to a log method, the line is dropped. For example, {a, b, c} gives "a | b | c".
		if(arr == null || arr.length == 0) return null;

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < arr.length; i++){
			sb.append(arr[i]);
			// The separator is added only between elements, never after the last one.
			if(i != (arr.length - 1)) sb.append(" | ");
		}
		return sb.toString();
	}

	public static String join(int[] arr){
		// Same rules as the Object[] overload. For example, {1, 2, 3} gives "1 | 2 | 3" and an
		// empty array gives null.
		if(arr == null || arr.length == 0) return null;

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < arr.length; i++){
			sb.append(arr[i]);
			if(i != (arr.length - 1)) sb.append(" | ");
		}
		return sb.toString();
	}

}
