/*
 * Wraps android.util.Log so each message carries its call site, found by walking the current
 * thread's stack trace. The level constants use the same numbers as Log's priorities, 2 through 7.
 * In v, i, d, w, e and wtf, a null tag is replaced by the caller's file name and the message gets
 * a method and line prefix. A given tag adds the caller's class to that prefix. The getters return
 * single fields of the calling frame.
 */
package velbetor.lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MyLogger
{
	public static final int mlgVERBOSE = 2;// Log.VERBOSE;
	public static final int mlgDEBUG = 3;
	public static final int mlgINFO = 4;
	public static final int mlgWARN = 5;
	public static final int mlgERROR = 6;
	public static final int mlgASSERT = 7;

	private static boolean output_file = false ;
	private static File logFile = new File(Environment.getExternalStorageDirectory() + "/myLogger.logcat");
	public static void appendLog(String s) 
	{
	}
	public static void log()
	{
	}
	public static void log(String str)
	{
	}
	public static void log(String str,String str2)
	{
	}
	public static void log(int type,String str)
	{
	}
	public static void log(int type,String str, String str2)
	{
	}
	public static void log(int type,String before,String str, String str2)
	{
	}
	
	// 呼叫 MyLogger 的第 depth 層 (1 = 呼叫者)；Android 的堆疊比 JVM 多一層 VMStack，所以從 MyLogger 自己的位置算起
	private static StackTraceElement caller(int depth)
	{
		// Worked trace: user code calls d, which calls caller(1); stacks[i] is caller itself,
		// stacks[i+1] is d, and stacks[i+2] is the user's frame. The scan stops at the first
		// MyLogger frame, so any frames above it on the stack are skipped.
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		int i = 0;
		while (!stacks[i].getClassName().equals(MyLogger.class.getName())) i++;
		return stacks[i + 1 + depth];
	}
	public static String getFileName() 
	{
		StackTraceElement s = caller(1);
		return s.getFileName();
	}
	public static String getClassName() 
	{
		StackTraceElement s = caller(1);
		return s.getClassName();
	}
	public static String getMethodName() 
	{
		StackTraceElement s = caller(1);
		return s.getMethodName();
	}
	public static int getLineNumber() 
	{
		StackTraceElement s = caller(1);
		return s.getLineNumber();
	}
	public static void dumpLogcat() 
	{
	}
	// 可以從哪個類別或方法被呼叫的
	public static String getCallBy() 
	{
		// Depth 2 skips one more frame, giving whoever called the method that called getCallBy.
		StackTraceElement s = caller(2);
		return "<by: " + s.getClassName() + "|" + s.getMethodName() + "()|" + s.getLineNumber()+"> " ;
	}
	public static void v(String tag, String msg) 
	{
		StackTraceElement s = caller(1);
		// Null tag: the file name becomes the tag, so the class is left out of the prefix. The
		// same pattern repeats in i, d, w, e and wtf.
		if ( tag == null )
		{
			tag = s.getFileName();
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + "] " + msg;
		}
		else
		{
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + " @ " + s.getClassName() + "] " + msg;
		}
		Log.v(tag, msg);
	}
	public static void i(String tag, String msg) 
	{
		StackTraceElement s = caller(1);
		if (tag == null)
		{
			tag = s.getFileName();
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + "] " + msg;
		}
		else
		{
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + " @ " + s.getClassName() + "] " + msg;
		}
		Log.i(tag, msg);
	}
	public static void d(String tag, String msg) 
	{
		StackTraceElement s = caller(1);
		if (tag == null)
		{
			tag = s.getFileName();
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + "] " + msg;
		}
		else
		{
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + " @ " + s.getClassName() + "] " + msg;
		}
		Log.d(tag, msg);
	}
	public static void w(String tag, String msg) 
	{
		StackTraceElement s = caller(1);
		if (tag == null)
		{
			tag = s.getFileName();
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + "] " + msg;
		}
		else
		{
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + " @ " + s.getClassName() + "] " + msg;
		}
		Log.w(tag, msg);
	}
	public static void e(String tag, String msg) 
	{
		StackTraceElement s = caller(1);
		if (tag == null)
		{
			tag = s.getFileName();
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + "] " + msg;
		}
		else
		{
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + " @ " + s.getClassName() + "] " + msg;
		}
		Log.e(tag, msg);
	}
	public static void wtf(String tag, String msg) 
	{
		StackTraceElement s = caller(1);
		if (tag == null)
		{
			tag = s.getFileName();
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + "] " + msg;
		}
		else
		{
			msg = "[" + s.getMethodName() + " " + s.getLineNumber() + " @ " + s.getClassName() + "] " + msg;
		}
		Log.wtf(tag, msg);
	}
}
