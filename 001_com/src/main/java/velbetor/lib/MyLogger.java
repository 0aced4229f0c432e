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
	
	public static String getFileName() 
	{
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
		return s.getFileName();
	}
	public static String getClassName() 
	{
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
		return s.getClassName();
	}
	public static String getMethodName() 
	{
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
		return s.getMethodName();
	}
	public static int getLineNumber() 
	{
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
		return s.getLineNumber();
	}
	public static void dumpLogcat() 
	{
	}
	// 可以從哪個類別或方法被呼叫的
	public static String getCallBy() 
	{
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[4];
		return "<by: " + s.getClassName() + "|" + s.getMethodName() + "()|" + s.getLineNumber()+"> " ;
	}
	public static void v(String tag, String msg) 
	{
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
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
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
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
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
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
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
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
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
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
		StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
		StackTraceElement s = stacks[3];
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
