/*
 * Holds the app's shared string constants. These are server URL parts that callers join into
 * request URLs, preference keys, validation messages and asset paths for fonts.
 */
package com.allemex.constants;

public class Constants {
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Base of every request URL built in the activities and service here. They join SERVER_URL,
	 * URL_PCA, the stored device id and a resource path, such as "/calendarevent?event_id="
	 * followed by the id.
	 */
	public static final String SERVER_URL = "https://app.daycare-portal.example";
	/**
	 * The login and register paths end in "?", so query parameters are appended straight after
	 * them.
	 */
	public static final String URL_LOGIN = "/api/v1/resource/authorize?";
	public static final String URL_REGISTER = "/api/v1/resource/verify?";
	public static final String URL_PCA = "/api/v1/parent/";
	public static final String CALENDER = "calendar";
	public static final String PROGRESS = "progress";
	public static final String NEWSLETTER = "newsletter";
	public static final String FORMS = "forms";
	public static final String MESSAGES = "messages";
	public static final String SETTINGS = "settings";
	public static final String TUITION = "Tuition";
	
	public static final String SUCCESS = "success";
	
	public static final String EMAIL_MSG = "invalid email";
	public static final String REQUIRED_MSG = "required";
	public static final String PHONE_MSG = "###-#######";
	
	/**
	 * Preference key for the device id. It is read with Utils.getFromPrefs and placed between
	 * URL_PCA and the resource path.
	 */
	public static final String DEVICEID = "__DEVICEID__";
	
	public static final String PREFS_LOGIN_USERNAME_KEY = "__USERNAME__";
	public static final String PREFS_CODE = "__CODE__";
	public static final String SERVER_IMAGE = "https://s3-us-west-2.amazonaws.com/sample-bucket/day_cares/logos/000/000/001/original/abstract-q-c-640-480-9.jpg?1409576331";
	/**
	 * Path relative to the assets folder, passed to Typeface.createFromAsset for the custom action
	 * bar titles.
	 */
	public static String FONT_DEJAVUSANSCONDENSED = "fonts/DejaVuSansCondensed.ttf";
	public static String FONT_DEJAVUSANS = "fonts/DejaVuSans.ttf";
	
}
