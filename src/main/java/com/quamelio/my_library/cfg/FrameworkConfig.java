/*
 * Lazily created singleton holding framework settings: log file name, database name and flags for
 * logging, error-log files and SIP calling. initConfig reads the properties through
 * PropertiesReader and replaces each default whose key is present; the getters return the defaults
 * until then.
 */
package com.quamelio.my_library.cfg;

import android.content.Context;

import com.quamelio.my_library.util.PropertiesReader;

import java.util.Map;

/**
 * @ClassName: FrameworkConfig
 * @Description: 配置文件
 */
public class FrameworkConfig {

	/** 单例 */
	private static FrameworkConfig mFrameworkConfig = null;

	/** log输出文件名 */
	private String logFileName = "My_lib_";

	/** DB库名称 */
	private String dbFileName = "My_DB";

	/** 是否输出log */
	private boolean isPrintLog = false;

	/** 是否把错误堆栈保存至文件 */
	private boolean isWriteErrorLog = false;

	/** 是否具有sip呼叫能力 */
	private boolean hasSIPCall = false;

	/** 得到单例对象 */
	public synchronized static FrameworkConfig getInstance() {
		// getInstance is synchronized, so concurrent first calls create only one instance.
		if (mFrameworkConfig == null) {
			mFrameworkConfig = new FrameworkConfig();
		}
		return mFrameworkConfig;
	}

	/** 初始化配置文件 */
	@SuppressWarnings({ "rawtypes" })
	public void initConfig(Context context) {
		// A null map leaves all defaults; each key is checked separately, so a partial file
		// changes only the settings it names.
		Map property = PropertiesReader.readAllProperties(context);
		try {
			if (property != null && property.containsKey("LogFilename")) {
				logFileName = (String) property.get("LogFilename");
			}

			if (property != null && property.containsKey("DBFilename")) {
				dbFileName = (String) property.get("DBFilename");
			}

			if (property != null && property.containsKey("PrintLog")) {
				// parseBoolean gives true only for "true" in any case, so "yes" or "1" leaves
				// logging off.
				isPrintLog = Boolean.parseBoolean((String) property.get("PrintLog"));
			}

			if (property != null && property.containsKey("PrintErrorLog2File")) {
				isWriteErrorLog = Boolean
						.parseBoolean((String) property.get("PrintErrorLog2File"));
			}

			if (property != null && property.containsKey("SIPCall")) {
				hasSIPCall = Boolean.parseBoolean((String) property.get("SIPCall"));
			}

		} catch (ClassCastException e) {
			// A non-String value stops reading at that key: earlier settings keep their new
			// values, later ones their defaults.
			e.printStackTrace();
		}
	}

	public String getLogFileName() {
		return logFileName;
	}

	public String getDbFileName() {
		return dbFileName;
	}

	public boolean isPrintLog() {
		return isPrintLog;
	}

	public boolean isWriteErrorLog() {
		return isWriteErrorLog;
	}

	public boolean hasSIPCall() {
		return hasSIPCall;
	}
}
