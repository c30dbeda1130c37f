/*
 * Copies device and app facts into a native key-value store through setDefinedData; getDefinedData
 * reads values back from it. setDate first writes fixed keys for the phone model, SDK level and
 * release, then the version name and code, the app label and every manifest meta-data entry, all
 * with isFilter false.
 */
package com.alnebex.platform.api;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Iterator;
import java.util.Set;

public class DefinedData {
	
	public static void setDate(Activity activity)
	{
		setDefinedData("PhoneModel", Build.MODEL,false);
		setDefinedData("VersionSDK", String.valueOf(Build.VERSION.SDK_INT),false);
	    setDefinedData("VersionRelease",Build.VERSION.RELEASE,false);

		// If a package lookup throws, the three device keys are already written but the version,
		// label and meta-data keys are not.
		try {
			PackageManager packageManager = activity.getPackageManager();
			String packageName= activity.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			setDefinedData("VersionName", packageInfo.versionName,false);
			setDefinedData("VersionCode",packageInfo.versionCode+"",false);
			
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			String appName = appInfo.loadLabel(packageManager).toString();
			setDefinedData("AppName",appName,false);
			if(appInfo.metaData!=null)
			{
				Set<String> keyset = appInfo.metaData.keySet();
				Iterator<String> iterator= keyset.iterator();
				while(iterator.hasNext())
				{
					String key =iterator.next();
					Object infoObj = appInfo.metaData.get(key);
					// Meta-data values of any type are stored as their toString text, e.g. an
					// integer 5 becomes "5".
					String value = infoObj.toString();
					setDefinedData(key,value,false);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	}
	public static native String getDefinedData(String key);
	
	public static native void setDefinedData(String key,String value,boolean isFilter);
	

    
}
