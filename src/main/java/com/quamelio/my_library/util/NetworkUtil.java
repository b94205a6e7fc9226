/*
 * Reads the active network from ConnectivityManager. It can tell whether a network is available,
 * whether it is connected, and whether it reaches a minimum level. Mobile networks are ranked 2 to
 * 5 by subtype, and WIFI and Ethernet rank 6.
 */
package com.quamelio.my_library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * @ClassName: NetworkUtil
 * @Description: 网络状态（ConnectivityManager）
 */
public class NetworkUtil {

	/** 网络等级：无网络0，2G为2，3G为3，4G为4，5G为5，WIFI和有线网络为6 */
	public static final int LEVEL_WIFI = 6;

	/**
	 * Returns null when the service is missing or no network is active. Every caller treats null
	 * as no network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 当前是否有可用的网络 */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Available only means the network could be used. detect() checks the stricter connected
		// state.
		return info != null && info.isAvailable();
	}

	/** 当前网络是否已连接 */
	public static boolean detect(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否达到指定等级（见LEVEL_*）
	 * 
	 * @param level
	 *            最低等级，例如6只认WIFI和有线网络
	 * @param isWifiOnly
	 *            为true时只认WIFI和有线网络
	 */
	public static boolean getNetworkInfoLevel(Context context, int level, boolean isWifiOnly) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that is missing or not connected fails any level, even a level of 0.
		if (info == null || !info.isConnected()) {
			return false;
		}
		int current;
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_ETHERNET:
			current = LEVEL_WIFI;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			// With isWifiOnly set, a mobile network is rejected whatever level is asked for.
			if (isWifiOnly) {
				return false;
			}
			current = mobileLevel(info.getSubtype());
			break;
		// Any other transport type fails, whatever the level.
		default:
			return false;
		}
		// For example, LTE ranks 4, so a level of 3 passes and a level of 6 fails. WIFI ranks 6
		// and passes every level up to 6.
		return current >= level;
	}

	/**
	 * Maps the mobile subtype to a level. Any subtype not listed, including unknown ones, ranks 2.
	 */
	private static int mobileLevel(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_NR:
			return 5;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return 4;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return 3;
		default:
			return 2;
		}
	}
}
