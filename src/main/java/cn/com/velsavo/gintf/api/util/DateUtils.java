/*
 * Static helpers convert between Date, millisecond counts and fixed-pattern strings. A parse reads
 * only "yyyy-MM-dd", while a format writes the longer "yyyy-MM-dd HH:mm:ss", so a formatted value
 * cannot be fed straight back into parseStringToDate.
 */
package cn.com.velsavo.gintf.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换
 */
public class DateUtils {

	/** "yyyy-MM-dd" 转为日期 */
	public static Date parseStringToDate(String date) throws ParseException {
		// A new SimpleDateFormat is built on every call because instances of that class are not
		// thread-safe and must not be shared; text that does not match the pattern raises
		// ParseException.
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	/** 日期转为 "yyyy-MM-dd HH:mm:ss"，前10位是日期 */
	public static String DateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 毫秒数转为日期 */
	public static Date longToDate(long time) {
		return new Date(time);
	}
}
