/*
 * Collects device and app facts (OS version, brand, model, screen density and size, app version
 * name, network carrier) into a JSON object that is built once and cached in a static field shared
 * by all instances. The constructor reads the package version and display metrics that the first
 * build uses. getSuperProperties adds the install time and last communication time from
 * App42Preferences, plus a counter from the caller, to that cached object.
 */
package com.beltenor.app42.paas.sdk.android.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.beltenor.app42.paas.sdk.android.App42Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperties implements SuperPropertes {
	
	
	/**
	 * Filled by the first getDeviceProperties call; later calls from any instance return this same
	 * object, so values read by later instances are never used.
	 */
	private static  JSONObject deviceProperties;
	
	private final Context mContext;
	private String mAppVersionName;
	private DisplayMetrics mDisplayMetrics;
	
	public DeviceProperties(Context context) {
		mContext = context;

		PackageManager packageManager = mContext.getPackageManager();
		try {
			final PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			mAppVersionName = packageInfo.versionName;
		} catch (final NameNotFoundException e) {
			// On failure mAppVersionName stays null, and org.json put with a null value removes
			// the key, so app42_app_version is left out.
			App42Log.error("System information constructed with a context that apparently doesn't exist.");
		}

		mDisplayMetrics = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	
	private String getCurrentNetworkOperator() {
		final TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null ? telephonyManager
				.getNetworkOperatorName() : null;
	}

	
	 /**
	  * Writes its keys into the cached object itself, so they stay in it and are overwritten on
	  * the next call rather than added to a copy.
	  */
	 JSONObject getSuperProperties(int counter) throws JSONException {

		 JSONObject props = getDeviceProperties();
		props.put("app42_installAt", App42Preferences
				.instance().getInstallationTime());

		props.put("app42_lastCommunicatedAt", App42Preferences
				.instance().getLastCommunicationTime());
		
		props.put("app42_counter", counter);
		
		return props;
	}

	public  JSONObject getDeviceProperties() throws JSONException {
		JSONObject deviceProps = null;
		if(deviceProperties != null){
			deviceProps = deviceProperties;
		}else{
			deviceProps = new JSONObject();
			/** Constant **/
			deviceProps.put("app42_lib_version", "1.0");
			deviceProps.put("app42_os", "Android");

			/** Android Device Properties **/
			deviceProps.put("app42_os_version",
					Build.VERSION.RELEASE == null ? "UNKNOWN"
							: Build.VERSION.RELEASE);

			deviceProps.put("app42_brand", Build.BRAND == null ? "UNKNOWN"
					: Build.BRAND);

			deviceProps.put("app42_model", Build.MODEL == null ? "UNKNOWN"
					: Build.MODEL);

			deviceProps.put("app42_screen_dpi",
					mDisplayMetrics.densityDpi);

			deviceProps.put("app42_screen_height",
					mDisplayMetrics.heightPixels);

			deviceProps.put("app42_screen_width",
					mDisplayMetrics.widthPixels);

			/** Application Related Stuff **/
			deviceProps.put("app42_app_version", mAppVersionName);
			
			// The carrier key is added only when a telephony service is available.
			final String carrier = getCurrentNetworkOperator();
			if (null != carrier) {
				deviceProps.put("app42_carrier", carrier);
			}
			deviceProperties = deviceProps;
		}
		return deviceProps;
	}


}
