/*
 * Turns a value into text chosen by its field type: the constructor maps the date, datetime, time
 * and dynamic-date types to date formatters built on fixed ISO-style patterns, and any type
 * without an entry falls back to String.valueOf. The name-based overload resolves the name to a
 * FieldType and then delegates to the typed overload.
 */
package net.sf.lanrania.util.formatter.impl;

import java.text.Format;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.model.FieldType;
import net.sf.lanrania.util.formatter.OutputFormater;
import net.sf.lanrania.util.formatter.impl.spi.DateFormater;
import net.sf.lanrania.util.formatter.impl.spi.DefaultFormatter;

import org.apache.commons.lang3.time.FastDateFormat;

public class OutputFormaterImpl implements OutputFormater {
	/**
	 * Use ISO string format: yyyy-MM-dd
	 */
	private static final String SFMT_DATE = "yyyy-MM-dd";
	/**
	 * Use ISO string format: HH:mm:ss.SSS
	 */
	private static final String SFMT_TIME = "HH:mm:ss.SSS";
	/**
	 * Use ISO string format: yyyy-MM-dd'T'HH:mm:ss.SSS
	 */
	private static final String SFMT_DATETIME = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	private static final Format FMT_DATE = FastDateFormat.getInstance(SFMT_DATE);
	private static final Format FMT_TIME = FastDateFormat.getInstance(SFMT_TIME);
	private static final Format FMT_DATETIME = FastDateFormat.getInstance(SFMT_DATETIME);

	private final Formater def = new DefaultFormatter();
	private final Map<FieldType, Formater> formaters;
	
	public OutputFormaterImpl() {
		Map<FieldType, Formater> temp = new HashMap<>();
		DateFormater date = new DateFormater(FMT_DATE);
		temp.put(FieldType.DATE, date);
		// DYNAMIC_DATE shares the DATE formatter, so both use the date-only pattern.
		temp.put(FieldType.DYNAMIC_DATE, date);
		temp.put(FieldType.DATETIME, new DateFormater(FMT_DATETIME));
		temp.put(FieldType.TIME, new DateFormater(FMT_TIME));
		formaters = temp;
	}
	
	public String toString(String type, Object value) {
		// An unknown name makes FieldType.valueOf throw IllegalArgumentException, and a null name
		// throws NullPointerException.
		return toString(FieldType.valueOf(type), value);
	}
	
	public String toString(FieldType type, Object value) {
		Formater formater = formaters.get(type);
		if (formater == null)
			formater = def;
		return formater.format(value);
	}

}
