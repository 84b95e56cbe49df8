/*
 * Constant string names grouped by subject: account credentials, role and server fields, product
 * and order fields, receipt fields, and device and app descriptors. The file ends with a relative
 * path to an .ini config file. None of the values are computed except that path, which is built
 * from PREFIX.
 */
package com.solrotra.sdk.oversea.jp.core.callback;

import java.io.File;

public class Constants {

	public static final String TOKEN = "token";
	public static final String USER_INFO = "uinfo";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String USER_NAME = "uname";
	public static final String PASSWORD = "pwd";

	/**
	 * Kept beside PASSWORD so a password change can carry both the old and the new value under
	 * separate names.
	 */
	public static final String OLD_PASSWORD = "old_pwd";

	public static final String ACTION = "action";
	public static final String ERROR_MSG = "error_msg";
	public static final String EXT = "ext";

	public static final String ROLE_ID = "role_id";
	public static final String ROLE_NAME = "role_name";
	public static final String ROLE_LEVEL = "role_level";
	public static final String SERVER_ID = "server_id";
	public static final String SERVER_NAME = "server_name";

	public static final String CURRENCY = "currency";

	public static final String UID = "uid";

	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_NAME = "product_name";

	public static final String APP_SUBJECT = "app_subject";
	public static final String APP_EXT = "app_ext";
	/**
	 * The value is abbreviated and differs from the constant's name, so search for "order_amt"
	 * rather than the name when tracing a raw key.
	 */
	public static final String ORDER_AMOUNT = "order_amt";
	public static final String APP_ORDER_NO = "app_order_no";
	public static final String R_ORDER_NO = "r_order_no";

	public static final String RECEIPT_DATA = "receipt_data";
	public static final String RECEIPT_SIGN = "receipt_sign";

	public static final String WPI = "wpi";
	/**
	 * PREFIX also forms the folder part of CONFIG_PATH, so changing it moves where the config file
	 * is looked up.
	 */
	public static final String PREFIX = "rsdk";

	public static final String OS = "os";
	public static final String OS_VERSION = "os_ver";
	public static final String APP_ID = "app_id";
	public static final String HPI = "hpi";
	public static final String APP_KEY = "app_key";
	public static final String NET = "net";
	public static final String CCH_ID = "cch_id";
	public static final String PACKAGE_NAME = "package_name";
	public static final String MD_ID = "md_id";
	public static final String EVENT_NAME = "event_name";
	public static final String DEBUG_MODE = "debug_mode";
	public static final String DATA = "data";
	public static final String TIME = "tm";
	public static final String CCH_PAY_DATA = "cch_pay_data";

	/**
	 * CCH_ID_KEY, APP_ID_KEY and MD_ID_KEY hold exactly the same strings as CCH_ID, APP_ID and
	 * MD_ID, so both names in each pair address one and the same entry.
	 */
	public static final String CCH_ID_KEY = "cch_id";
	public static final String APP_ID_KEY = "app_id";
	public static final String MD_ID_KEY = "md_id";
	public static final String TIME_ZONE = "time_zone";
	public static final String SYS_LANGUAGE = "sys_language";
	public static final String DEVICE_ID = "device_id";
	public static final String SDK_VERSION = "sdk_ver";
	public static final String SIGN = "sign";
	public static final String RANDOM = "random";

	public static final String DEVICE_BRAND = "device_brand";
	public static final String DEVICE_MODEL = "device_model";
	public static final String APP_VERSION = "app_ver";
	public static final String APP_VERSION_CODE = "app_vercode";
	public static final String MAC = "mac";
	public static final String IMEI = "imei";
	public static final String APP_DEVICE = "app_device";

	public static final String ANDROID_ID = "android_id";

	public static final String AD_ID = "ad_id";
	
	
	/**
	 * The path is relative and is joined with the platform separator; on Android, where
	 * File.separator is "/", it reads "rsdk/rastar_na_config.ini".
	 */
	public static final String CONFIG_PATH = PREFIX + File.separator + "rastar_na_config.ini";
	
}
