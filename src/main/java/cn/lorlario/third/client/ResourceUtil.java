/*
 * Resolves a resource id from its type and name at run time, searching only the context's own
 * package.
 */
package cn.lorlario.third.client;

import android.content.Context;

/**
 * 按类型和名称查找资源id，使本包的代码不依赖应用的R类
 */
public class ResourceUtil {

	/**
	 * @param type 资源类型，如"layout"、"id"、"color"
	 * @return 资源id，找不到时返回0
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
