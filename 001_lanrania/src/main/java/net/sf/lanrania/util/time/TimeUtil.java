package net.sf.lanrania.util.time;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public final class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * Today at 00:00.
	 */
	public static Date today() {
		return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
	}

	/**
	 * The latest date FUTURE allows: the last day of year 9999.
	 */
	public static Date limit() {
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(9999, Calendar.DECEMBER, 31);
		return calendar.getTime();
	}

}
