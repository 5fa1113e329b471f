/*
 * Checks two Android settings: overlay permission through Settings.canDrawOverlays, and whether
 * AlroLinAccessibilityService appears in the secure setting that lists enabled accessibility
 * services.
 */
package cn.alrolin.automationlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import cn.alrolin.framework.AlroLinAccessibilityService;

/**
 * 悬浮窗和无障碍服务权限检查
 */
public final class PermissionUtils {

	/**是否允许悬浮窗权限*/
	public static boolean hasOverlayPermission(final Context context) {
		if (!Settings.canDrawOverlays(context)) {
			return false;
		}

		return true;
	}

	public static Intent intent;

	/**是否允许无障碍服务权限*/
	public static boolean isAccessibilityEnabled(final Context context) {
		final String value = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		ComponentName componentName = new ComponentName(context.getApplicationContext(), AlroLinAccessibilityService.class);
		// An unset or empty setting means no accessibility service is enabled, so the list is not
		// scanned.
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		//各服务以冒号分隔，格式为 包名/类名
		for (final String name : TextUtils.split(value, ":")) {
			if (!TextUtils.isEmpty(name)) {
				// Entries without a slash are skipped. The text is split at the first slash, and
				// both halves must equal this app's package and the service's full class name
				// exactly.
				if (name.contains("/")) {
					final String packName = componentName.getPackageName();
					final String className = componentName.getClassName();
					//拆分包名和类名
					final String pkgName = name.substring(0, name.indexOf("/"));
					final String clsName = name.substring(name.indexOf("/") + 1);
					if (pkgName.equals(packName) && clsName.equals(className)) {
						return true;
					}
				}
			}
		}
		return false;
	}


}
