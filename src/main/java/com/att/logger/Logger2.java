/*
 * Wraps android.util.Log so that every level writes only when the app's manifest marks it
 * debuggable. The flag is read once in the static initializer from EncoreApplication.appContext,
 * which therefore must be set before this class is first touched. Non-null tags get tagPrefix plus
 * "/" in front, and the many alias methods funnel into a few core ones. Error methods accept
 * varargs mixing strings and throwables, sending throwables to exception, which logs them with a
 * stack trace under the bare prefix. traceRequest formats an HttpPost's host, request line and
 * headers.
 */
package com.att.logger;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.att.encore.EncoreApplication;
import com.att.utils.VersionUtils;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;

/**
 * Simple drop in replacement for android included log class. Reads the debuggable flag
 * from application manifest and will not print to logcat if false and hence when
 * overhead is minimum.
 */
public final class Logger2 {

    /**
     * Mutable: the static initializer appends the version name without a separator, e.g. version
     * "2.5" gives "ENCORE2.5", so tag "Net" appears as "ENCORE2.5/Net".
     */
    public static String tagPrefix = "ENCORE";
    /**
     * Every logging method checks this and does nothing when false; it cannot change after class
     * load.
     */
    public final static boolean debuggable;
    /** Names the callers use for the same flag. */
    public final static boolean debugEnabled, verboseEnabled, isDebuggable;
    
    /**
     * All final flags must be assigned here; the aliases copy debuggable only after it has been
     * read.
     */
    static 
    {
    	/* Reads this flag from the manifest. */
        debuggable = (EncoreApplication.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        StringBuilder sb = new StringBuilder(tagPrefix);
        try
		{
			// If the package name is not found, the prefix becomes "ENCORE?".
			tagPrefix =  sb.append(VersionUtils.getVersionName()).toString();
		}catch (PackageManager.NameNotFoundException e)
		{
			Log.e("Logger", "Name not found: ", e);
			tagPrefix = sb.append("?").toString();
		}
        debugEnabled = verboseEnabled = isDebuggable = debuggable;
    }

    public static void debug(final String msg) {
        debugTagged(null, msg);
    }
    
    public static void debugTagged(final String tag, final String msg) {
        if (debuggable) {
            // A non-null tag gets the prefix; a null tag is passed to Log as is.
            Log.d(tag == null ? tag : tagPrefix + "/" + tag, msg);
        }
    }
    
    public static void debug(final String tag, final String msg) {
        debugTagged(tag, msg);
    }

    public static void log(final String msg) {
        debug(msg);
    }

    public static void d(final String tag, final String msg) {
        debugTagged(tag, msg);
    }

    public static void d(final String tag, final String msg, final Throwable t) {
        if (debuggable) {
            Log.d(tag == null ? tag : tagPrefix + "/" + tag, msg, t);
        }
    }

    public static void logDebug(final String tag, final String msg) {
        debugTagged(tag, msg);
    }

    public static void logTagged(final String tag, final String msg) {
        debugTagged(tag, msg);
    }

    public static void error(final String message) {
        errorTagged(null, message);
    }
    
    public static void error(final Throwable t) {
        exception(t);
    }

    public static void error(final String tag, final Object... message) {
        errorTagged(tag, message);
    }

    /**
     * Null elements are skipped, a Throwable goes to exception, and anything else is cast to
     * String and logged under the prefixed tag.
     */
    public static void errorTagged(final String tag, final Object... message) {

        if (debuggable) {
        	String errTag = tag == null ? tag : tagPrefix + "/" + tag;
            for (Object msg: message) {
            	if (msg != null) {
            		if (msg instanceof Throwable) {
            			exception((Throwable)msg);
            		} else {
            			Log.e(errTag, (String)msg);
            		}
            	}
            }
        }
    }

    public static void e(final String tag, final Object... message) {
        errorTagged(tag, message);
    }

    public static void logError(final String tag, final Object... message) {
        errorTagged(tag, message);
    }

    public static void exception(final String tag, final Throwable t) {
        // The tag affects only non-throwable elements, so this throwable is logged under tagPrefix
        // alone.
        errorTagged(tag, t);
    }

    public static void exception(final Throwable t) {
        
        if (debuggable) {
            // The message is the throwable's toString, a dash, then its full stack trace.
            Log.e(tagPrefix, t.toString() + '-' + Log.getStackTraceString(t));
        }
    }
    
    public static void info(final String tag, final String msg) {

        if (debuggable) {
            Log.i(tag == null ? tag : tagPrefix + "/" + tag, msg);
        }
    }

    public static void infoTagged(final String tag, final String msg) {
        info(tag, msg);
    }

    public static void logInfo(final String tag, final String msg) {
        info(tag, msg);
    }

    public static void trace(final String tag, final String msg) {
        // Trace messages go out at verbose level, not debug or info.
        verbose(tag, msg);
    }

    public static void verbose(final String tag, final String msg) {
    	 if (debuggable) 
         {
             Log.v(tag == null ? tag : tagPrefix + "/" + tag, msg);
         }
    }
    
    public static void warn(final String tag, final String msg) {
    	 if (debuggable) 
         {
             Log.w(tag == null ? tag : tagPrefix + "/" + tag, msg);
         }
    }
    
    /**
     * Appends to the caller's builder, so any text it already holds is logged too; when not
     * debuggable the builder is left untouched.
     */
    public static void traceRequest(final HttpPost httpPost, StringBuilder traceMessage)
    {
    	if(debuggable)
    	{
    	    traceMessage.append("************ TRACE START ***********");
    	    traceMessage.append("\n");
    	    traceMessage.append("HOST: ");
    	    traceMessage.append(httpPost.getURI().getHost());
    	    traceMessage.append("\n");
    	    traceMessage.append("REQUEST: ");
    		traceMessage.append(httpPost.getRequestLine().toString());
    		traceMessage.append("\n");
    		// Log all the defined headers in the request
    		Header[] requestHeaders = httpPost.getAllHeaders();

    		// Each header is written as "Name: value" on its own line, in the order the request
    		// returns them.
    		for (int i = 0; i < requestHeaders.length; i++)
    		{
    			// header format, like below, followed by a newline:
    			// "Content-Type: text/plain; charset=us-ascii"
    			Header header = requestHeaders[i];
    			traceMessage.append(header.getName());
    			traceMessage.append(": ");
    			traceMessage.append(header.getValue());
    			traceMessage.append("\n");
    		}

    		traceMessage.append("************ TRACE END ***********");

    		// Logged at info level, so the tag becomes tagPrefix plus "/TRACE".
    		info("TRACE", traceMessage.toString());
    	}
    }
}
