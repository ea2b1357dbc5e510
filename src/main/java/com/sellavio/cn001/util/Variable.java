/*
 * Shared string constants: an identifier, site addresses, a page address built from the main one,
 * a data endpoint and a tag.
 */
package com.sellavio.cn001.util;

public class Variable {
	public static final String Apppackage   = "cn001";

	public static final String mainUrl      = "http://shop.example/";
	public static final String SHOP_URL      = "shop.example";
	/**
	 * mainUrl already ends with a slash, so the appended path must not start with one.
	 */
	public static final String mypageUrl    = mainUrl + "shop/mypage.php";
	/**
	 * The Package value here is written literally, so it must be kept in step with Apppackage by
	 * hand.
	 */
	public static final String appDataUrl = "http://appdata.example/v2/?Package=cn001";

	public static final String TAG = "yyg";
}
