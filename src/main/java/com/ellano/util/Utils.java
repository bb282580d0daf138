/*
 * Static helpers for an Android app: turning a byte count into a short B/KB/MB/GB string, writing
 * info logs under one fixed tag, showing short toasts, switching an activity to full screen,
 * reading the SDK level and testing for blank strings.
 */
package com.ellano.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Utils {
    private static final String TAG = "xwz";
    public static final String SETTING_FILE = "setting";
    
    public static String formatFileSize(long size) {
        String fileSizeString = null;
        String index = null;
        if (size >= 1073741824) {
            // Keeps the position of the decimal point in the quotient's text, and the "000"
            // padding guarantees two digits after it for the cut that follows; for 1536 bytes, 1.5
            // becomes "1.5000", which is cut to "1.50" and given the unit, "1.50KB".
            index = String.valueOf(size / (float) 1073741824).indexOf(".")
                    + "";
            fileSizeString = String.valueOf(size / (float) 1073741824)
                    + "000";
            fileSizeString = fileSizeString.substring(0,
                    Integer.parseInt(index) + 3)
                    + "GB";
        } else if (size >= 1048576) {
            index = String.valueOf(size / (float) 1048576).indexOf(".") + "";
            fileSizeString = String.valueOf(size / (float) 1048576)
                    + "000";
            fileSizeString = fileSizeString.substring(0,
                    Integer.parseInt(index) + 3)
                    + "MB";
        } else if (size >= 1024) {
            index = String.valueOf(size / (float) 1024).indexOf(".") + "";
            fileSizeString = String.valueOf(size / (float) 1024) + "000";
            fileSizeString = fileSizeString.substring(0,
                    Integer.parseInt(index) + 3)
                    + "KB";
        } else if (size < 1024) {
            fileSizeString = Long.toString(size) + "B";
        }
        if (size != 0) {
            while (fileSizeString.endsWith("0")
                    || fileSizeString.endsWith(".")) {
                fileSizeString = fileSizeString.substring(0,
                        fileSizeString.length() - 1);
                Utils.i(fileSizeString);
            }
        }
        return fileSizeString;
    }
    
    public static int sdkLevel(){
        // Build.VERSION.SDK holds the API level as text, so it is parsed to an int here.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    public static void i(String str) {
        Log.i(TAG, str);
    }

    /**
     * Takes any Context, so it can be called from outside an activity.
     */
    public static void taost(Context activity, String str) {
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    public static void fullScreen(Activity activity) {
        // The no-title feature request must come before the activity sets its content view, or
        // Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    public static void toast(Activity activity,String str){
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }
    
    public static boolean isEmpty(String str){
        // Only plain spaces are stripped, so null, "" and "   " count as empty, while a tab does
        // not.
        return str==null||"".equals(str.replace(" ", ""));
    }
}
