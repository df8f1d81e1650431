package com.telnozo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** Today as "yyyy-MM-dd": fixed width and year first, so dates sort as text. */
	public static String getCurSysTime() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
