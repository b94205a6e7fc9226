package com.quamelio.my_library.cfg;

/**
 * @ClassName: LibConstants
 * @Description: 库的常量
 */
public class LibConstants {

	/** 广告资源（压缩包）存放的目录，相对于SD卡根目录或应用的files目录 */
	public static final String ZIP_PATH = "ad/";

}
