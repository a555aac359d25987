package com.bravimex.upgrade.statisticsreport.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 功能描述：统计下载文件的信息上报到服务器端说需要的工具类
 * 
 */


public class Util {
	public static final String TAG = "Utils";
	/** 发送数据到服务器的地址 */
	public static final String REPORTING_ADDRESS = "https://reports.example/uploadapk/apkstatistics";
	/** 最大的时间间隔是一天 */
	public static final long UPLOADING_INTERVEL =86400000;
	/**
	 * 259200000 ms is three times UPLOADING_INTERVEL, that is three days.
	 */
	public static final long THREE_UPLOADING_INTERVEL =259200000;
	/** 上次上传时间的存储 */
	public static final String LAST_UPLOAD_TIME = "upload_time";
	/** 是否提示的标记，如果不是第一次，则不支持提示 */
	public static final String CHECK_PERMISSION_STATE = "check_permission";
	public static final String TIP_SHARE_PREFERENCE_NAME = "network_work_tip";
	
	/**
	 * 获取读取的metaData信息
	 * 
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context context, String metaKey) {
		// Returns null when either argument is null, when the package lookup fails, when there is
		// no meta-data bundle, or when the key is absent.
		if (context == null || metaKey == null) {
			return null;
		}
		String resultData = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				if (applicationInfo.metaData != null) {
					resultData = applicationInfo.metaData.getString(metaKey);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		return resultData;
	}
	/**
     * 判断网络是否可用
     * @param context
     * @return
     */
    public static boolean getNetWorkAvailable(Context context,String type) {
        // With a non-empty type, this returns true only if a network whose type name matches,
        // ignoring case, is both connected and available. With a null or empty type, any connected
        // and available network counts except VPN.
        boolean result = false;
        ConnectivityManager connetManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connetManager == null)
        	return result;
        
        NetworkInfo[] info = connetManager.getAllNetworkInfo();
        if(info == null)
        	return result;

        if(type != null && type.length() >0){
            for(int i=0;i<info.length;i++){
            	// A null entry ends the loop, so entries after it are not examined.
            	if(info[i] == null)
            		break;
                if(info[i].getTypeName().equalsIgnoreCase(type)){
                    if(info[i].isConnected() && info[i].isAvailable() ) 
                        return true;
                    
                }
            }
        }else{
            for(int i=0;i<info.length;i++){
            	if(info[i] == null)
            		break;
                // VPN连接不算作可用网络
                if(info[i].isConnected() && info[i].isAvailable() && !info[i].getTypeName().equalsIgnoreCase("VPN") ) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 根据传入的参数，把文件转换为图片
     * @param fileDescriptor
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor,int reqWidth,int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight into options and allocates no pixels.
        // The second pass decodes for real with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor,null,options);
    }
    /**
     * 计算图片的采样率
     * @param options
     * @param reqWidth
     * @param roqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int roqHeight) {
        // Worked example: a 4000×3000 image with a 400×300 request. The halves are 2000 and 1500,
        // so the first loop doubles the sample size to 2, then 4, then 8, and stops when 1500/8 =
        // 187 is no longer above 300. The pixel estimate is 12,000,000/(8×8) = 187,500, and the cap
        // is 400×300×2 = 240,000, so the second loop does not run. The result is 8.
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A value of 1 means no subsampling. It is returned unchanged when the image already fits
        // both requested sides.
        int inSampleSize = 1;

        if (height > roqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > roqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory budget, so we
            // should inSampleSize it down even further.
            long totalPixels = (long) width * height / ((long) inSampleSize * inSampleSize);

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = (long) reqWidth * roqHeight * 2L;

            // Each pass doubles the sample size and quarters the pixel estimate, until the estimate
            // is no more than twice the requested area.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 4L;
            }
        }
        return inSampleSize;
    }
    /**
     * 记载手机基本信息
     */
    public static void deviceInfo(){
    	 String buildInfo="";
         buildInfo +="Product: "+Build.PRODUCT;
         buildInfo +=", CPU_ABI: "+Build.CPU_ABI;
         buildInfo +=", TAGS: "+Build.TAGS;
         buildInfo +=", VERSION_CODES.BASE: "+Build.VERSION_CODES.BASE;
         buildInfo +=", MODEL: "+Build.MODEL;
         buildInfo +=", SDK: "+Build.VERSION.SDK;
         buildInfo +=", VERSION.RELEASE: "+Build.VERSION.RELEASE;
         buildInfo +=", DEVICE: "+Build.DEVICE;
         buildInfo +=", DISPLAY: "+Build.DISPLAY;
         buildInfo +=", BRAND: "+Build.BRAND;
         buildInfo +=", BOARD: "+Build.BOARD;
         buildInfo +=", FINGERPRINT: "+Build.FINGERPRINT;
         buildInfo +=", ID: "+Build.ID;
         buildInfo +=", MANUFACTURER: "+Build.MANUFACTURER;
         buildInfo +=", USER: "+Build.USER;
    }
    /**
     * 得到屏幕的分辨率
     * @param context
     * @return
     */
    public static DisplayMetrics getResolution(Activity context){
    	DisplayMetrics dm = null;
        Display display=context.getWindowManager().getDefaultDisplay();
        dm=new DisplayMetrics();
        display.getMetrics(dm);
        float density  = dm.density;//屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;//屏幕密度DPI（120 / 160 / 240）
        float width = dm.widthPixels;//宽
        float height = dm.heightPixels;//高
        Log.e(TAG, "Resolution density ,densitydpi ,width and height===" + density + " densitydpi="
                + densityDpi + ":" + width + ":" + height);
        return dm;
    }

    /**
     * 获取上次上传统计信息的时间
     * @param context
     * @return
     */
    public static long getLastUploadTime(Context context){
        SharedPreferences sharepreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no upload time has been saved yet.
        return sharepreferences.getLong(LAST_UPLOAD_TIME, 0);
    }

    /** 保存上次上传的时间 */
    public static void setLastUploadTime(Context context,long currentTime){
        SharedPreferences sharepreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharepreferences.edit();
        editor.putLong(LAST_UPLOAD_TIME, currentTime);
        editor.commit();
    }
    /**
     * 保存检测的权限工具
     * @param context
     * @param state
     */
    public static void setCheckPermissionState(Context context ,int state){
    	
    	// This pair uses its own named preference file, not the default preferences that hold
    	// LAST_UPLOAD_TIME.
    	SharedPreferences sharePreferences = context.getSharedPreferences(TIP_SHARE_PREFERENCE_NAME,Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt(CHECK_PERMISSION_STATE, state);
        editor.commit();
    }

    public static int getCheckPermissionState(Context context ){
    	 SharedPreferences sharePreferences = context.getSharedPreferences(TIP_SHARE_PREFERENCE_NAME,Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    	 // Returns -1 when no state has ever been saved.
    	 return sharePreferences.getInt(CHECK_PERMISSION_STATE, -1);
    }

    // In the SDK, FLAG_TRANSLUCENT_[NAVIGATION|STATUS] flags imply FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and
    // FLAG_LAYOUT_IN_SCREEN.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setupTransparentSystemBarsForLmp(Activity activity, boolean isPortrait) {
        // Does nothing below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        String TAG = activity.getLocalClassName();
        try {
            // The flag and both setters are looked up by reflection. Any lookup or invoke failure
            // is only logged, and the decor view flags below are still applied.
            Field field = WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
            window.addFlags(field.getInt(null));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Method setNavigationBarColor = Window.class.
                    getDeclaredMethod("setNavigationBarColor", Integer.TYPE);
            if(isPortrait) {
                setNavigationBarColor.invoke(window, Color.TRANSPARENT);

            }
            else {
                // Landscape gets a tinted navigation bar instead of the fully transparent one used
                // in portrait.
                setNavigationBarColor.invoke(window, 0x32000000);// Color.TRANSLUCENT_BLACK_20);
            }
            Method setStatusBarColor = Window.class.
                    getDeclaredMethod("setStatusBarColor", Integer.TYPE);
            setStatusBarColor.invoke(window, Color.TRANSPARENT);
        }
        catch (NoSuchFieldException e) {
            Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
        }
        catch (NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
        }
        catch (IllegalAccessException e) {
            Log.w(TAG, "IllegalAccessException while setting up transparent bars");
        }
        catch (IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException while setting up transparent bars");
        }
        catch (InvocationTargetException e) {
            Log.w(TAG, "InvocationTargetException while setting up transparent bars");
        }

        // Lays content out behind the status and navigation bars. This runs even when the
        // reflective calls above failed.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

}
