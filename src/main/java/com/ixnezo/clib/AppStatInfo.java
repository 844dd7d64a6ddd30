/*
 * Gathers the phone model, OS release, language, and app package and version when constructed,
 * ready for CLib.ClPushAppStatInfo.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import com.galmevo.airplug.CLibApplication;
import java.util.Locale;

/**
 * The phone and app that the library reports to the server.
 */
public class AppStatInfo {
	public String phone_model;
	public String os_version;
	public String app_package;
	public String app_version;
	public String language;

	public AppStatInfo() {
		phone_model = Build.MODEL;
		os_version = Build.VERSION.RELEASE;
		language = Locale.getDefault().getLanguage();
		Context ctx = CLibApplication.getAppContext();
		// Without an application context, app_package and app_version stay null.
		if (ctx != null) {
			app_package = ctx.getPackageName();
			try {
				app_version = ctx.getPackageManager().getPackageInfo(app_package, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// If the package is not found, the version is left empty rather than null.
				app_version = "";
			}
		}
	}
}
