/*
 * Static helpers that read device and install identifiers from Android system services and package
 * data and return them as strings, catching exceptions instead of throwing. Telephony and Wi-Fi
 * reads go through the two private service lookups. The install ID uses the package's
 * first-install time on newer SDK levels and otherwise reads the lib directory's file status by
 * reflection. Nothing is cached, so each call queries the system again.
 */
package cn.uc.gamesdk.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 类描述：返回设备相关的信息
 */
public class DeviceUtil {
	/**
	 * 获取Android ID(ANDROID_ID)
	 * @param context
	 * @return Android ID
	 */
	public static String getAndroidID(Context context){
		// Settings.Secure.getString returns null when the key has no value, so null is turned into
		// "" below.
		String strAndroid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(strAndroid == null)
			strAndroid = "";
		
		return strAndroid;
	}
	
	/**
	 * 获取MAC地址
	 * @param context
	 * @return MAC地址
	 */
	public static String getMAC(Context context) {
	    String mac = "";
	    try{
	    	WifiManager wm = wifiManager(context);
		    // getSystemService can return null when the service is unavailable, so both null cases
		    // leave mac empty.
		    WifiInfo wi = wm == null?null:wm.getConnectionInfo();
		    mac = wi != null ? wi.getMacAddress() : "";
	    }catch (Exception e) {
	    
	    }
	    
	    // An exception while reading leaves mac as "", but a null from getMacAddress is returned
	    // unchanged.
	    return mac;
	}
	
	/**
	 *  获取手机序列号(IMEI)
	 * @param context
	 * @return IMEI
	 */
	public static String getIMEI(Context context){
		String imei = "";
		try{
			TelephonyManager tm = telephonyManager(context);
			// A null manager causes a NullPointerException here, and that is caught, as is a
			// SecurityException when the permission is missing.
			imei = tm.getDeviceId();
		}catch(Exception e){

		}
		// getDeviceId can return null, and that is normalized to "".
		imei = imei == null ? "" : imei;
		return imei;
	}
	
	/**
	 * 应用安装ID（API 9 以上取首次安装时间，否则取 lib 目录的 inode，文件夹清空后可能会导致ID改变）
	 * @param context
	 * @return
	 */
	public static String getInstallID(Context context){
		String utime= "";
		// Only levels 10 and up take this branch, so level 9 itself falls through to the inode
		// read.
		if(Build.VERSION.SDK_INT > 9){
			try {
				PackageManager pm = context.getPackageManager();
		        String strPackageName = context.getPackageName();
		        PackageInfo pi = pm.getPackageInfo(strPackageName, 0);
		        long installTime = pi.firstInstallTime;
		        utime = String.valueOf(installTime);
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}else{
			// Reads the lib folder beside the files directory, such as <data dir>/lib, and a
			// failed read gives the string "-1".
			utime = String.valueOf(getiNode(context.getFilesDir().getParent() + File.separator + "lib"));	
		}
		// If the package lookup fails, the result stays "".
		return utime;
	}
	
	/**
	 * 获取IMSI
	 * @param ctx
	 * @return
	 */
	public static String getIMSI(Context ctx) {
		String imsi = "";
		try{
			TelephonyManager telManager = telephonyManager(ctx);
			// Unlike getIMEI, a null from getSubscriberId is not normalized, so callers can
			// receive null.
			imsi = telManager.getSubscriberId();
		}catch (Exception e) {
		}
		
		return imsi;
	}
	
	private static TelephonyManager telephonyManager(Context ctx){
    	return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }
	
	private static WifiManager wifiManager(Context ctx){
    	return (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    }
	
	/**
	 * 获取文件的inode
	 * @param path
	 * @return
	 */
	private static int getiNode(String path) {
		// -1 is kept when reflection throws or getFileStatus reports false.
		int inode = -1;
		try{
			Class FileUtils = Class.forName("android.os.FileUtils");
			Class FileStatus = Class.forName("android.os.FileUtils$FileStatus");  

			Method getFileStatus = FileUtils.getMethod( "getFileStatus", new Class[] { String.class, FileStatus });  
			Object fu = FileUtils.newInstance();  
			Object st = FileStatus.newInstance(); 

			// getFileStatus fills st in place, and its boxed Boolean result decides whether the
			// ino field is read.
			boolean res= (Boolean)getFileStatus.invoke(fu, path,st);

			if(res){
				java.lang.reflect.Field inodef=FileStatus.getField("ino");
				inode = inodef.getInt(st);
			}
		}catch (Exception e){ 

		}
		return inode;
	}
}
