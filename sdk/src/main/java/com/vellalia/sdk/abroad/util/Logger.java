/*
 * Writes SDK logs under the tag LeyoGameSDK_Log only after setEnabled(true); logging starts
 * disabled. Each message is prefixed with the stack frame of the code that called the log method
 * and wrapped in Begin/End markers.
 */
package com.vellalia.sdk.abroad.util;

import android.util.Log;

public class Logger {
    //日志开关
    private static boolean enabled;

    public static void setEnabled(boolean isLog) {
        enabled = isLog;
    }
    public static void logInfo(String msg) {
        if (enabled) {
            msg = "[" + Logger.getCallerTag() + "]\n" + msg;
            // Info and verbose text is logged in 2001-character pieces because logcat cuts long
            // entries; 4500 characters go out as 2001, 2001 and 498.
            int segmentSize = 2001;
            while (msg.length() > segmentSize) {
                String logContent = msg.substring(0, segmentSize);
                Log.i("LeyoGameSDK_Log", "Begin------->>>>>>>>" + logContent + "\n<<<<<<<<----------End");
                msg = msg.substring(segmentSize);
            }
            //结尾
            Log.i("LeyoGameSDK_Log", "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    public static void logVerbose(String msg) {
        if (enabled) {
            msg = "[" + Logger.getCallerTag() + "]\n" + msg;
            int segmentSize = 2001;
            while (msg.length() > segmentSize) {
                String logContent = msg.substring(0, segmentSize);
                Log.v("LeyoGameSDK_Log", "Begin------->>>>>>>>" + logContent + "\n<<<<<<<<----------End");
                msg = msg.substring(segmentSize);
            }
            //结尾
            Log.v("LeyoGameSDK_Log", "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }


    public static void logError(String msg) {
        if (enabled) {
            msg = "[" + Logger.getCallerTag() + "]\n" + msg;
            Log.e("LeyoGameSDK_Log", "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }


    // 调用日志方法的位置
    private static String getCallerTag() {
        // Index 4 skips the stack-trace frames, getCallerTag and the log method, leaving the
        // caller's class, method, file and line.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return caller.toString();
    }
}
