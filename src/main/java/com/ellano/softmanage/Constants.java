/*
 * Shared codes: WHAT_ values are Message.what codes for the activity's handler, ATTR_ strings are
 * Bundle keys for message data, _REQUESTCODE values tag startActivityForResult calls, and YOUMI_
 * values are passed to the ad SDK's init calls.
 */
package com.ellano.softmanage;

public class Constants {
	
	public static final int WHAT_PACKAGE_STATS = 1;
	
	public static final int WHAT_UPDATELISTVIEW = 2;
	
	public static final int WHAT_APPCOUNT = 3;
	
	public static final int WHAT_LISTFILE = 4;
	
	public static final String ATTR_PACKAGE_STATS = "PackageStats";
	
	public static final String ATTR_APPCOUNT = "AppCount";
	
	public static final String ATTR_LISTAPPINFO = "ListAppInfo";
	
    public static final int SETTING_REQUESTCODE = 10001;
     
    public static final int INSTALL_REQUESTCODE = 10002;
    
    /**
     * onActivityResult counts each result carrying this code toward the number of packages chosen
     * for batch uninstall.
     */
    public static final int DELETE_REQUESTCODE = 10000;
    
    public static final int DETAIL_REQUESTCODE = 10003;
    
    public static final int FILE_REQUESTCODE = 10004;
    
    public final static String YOUMI_APPID = "YOUR_YOUMI_APP_ID";
    public final static String YOUMI_APPSEC = "YOUR_YOUMI_APP_SECRET";
    public final static int YOUMI_ADINTERVALSECOND = 30;
    public final static boolean YOUMI_ADTESTMODE = false;
    
}
