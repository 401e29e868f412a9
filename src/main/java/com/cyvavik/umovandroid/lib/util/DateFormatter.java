package com.cyvavik.umovandroid.lib.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts dates between the formats the app uses: the internal format of stored timestamps
 * ("yyyy-MM-dd HH:mm:ss", date part "yyyy-MM-dd"), the DB format of date and time answers
 * ("yyyy-MM-dd" and "HH:mm"), the ISO format ("yyyy-MM-dd'T'HH:mm:ss") and the localized format
 * shown to the agent ("dd/MM/yyyy", or "MM/dd/yyyy" for American English).
 */
public class DateFormatter {

	private static final String INTERNAL_DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String INTERNAL_DATE_FORMAT = "yyyy-MM-dd";
	private static final String DB_DATE_FORMAT = "yyyy-MM-dd";
	private static final String DB_TIME_FORMAT = "HH:mm";
	private static final String ISO_DATE_AND_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
	private static final String ISO_TIME_FORMAT = "HH:mm:ss";
	private static final String ISO_TIME_WITHOUT_SECONDS_FORMAT = "HH:mm";

	private static final String DB_DATE_PATTERN = "^\\d{4}-\\d{2}-\\d{2}$";

	/**
	 * A new formatter is built on every call because SimpleDateFormat keeps state. Locale.US keeps
	 * the digits the same on any device, and the device time zone applies.
	 */
	private String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Strict parse of the whole text; null for empty or unparseable text.
	 */
	private Date parse(String text, String pattern) {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		// With lenient off, out-of-range fields such as month 13 or "2024-02-30" are refused
		// instead of rolling over.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
		simpleDateFormat.setLenient(false);
		String trimmed = text.trim();
		ParsePosition position = new ParsePosition(0);
		Date date = simpleDateFormat.parse(trimmed, position);
		// This check refuses trailing text, so "2024-03-05 10:00" does not parse as a plain date.
		if (date == null || position.getIndex() != trimmed.length()) {
			return null;
		}
		return date;
	}

	/**
	 * Parses the leading part of the text that fits the pattern, so a date and time text also
	 * gives its date.
	 */
	private Date parsePrefix(String text, String pattern) {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
		simpleDateFormat.setLenient(false);
		try {
			// parse(String) stops where the pattern ends, so "2024-03-05 10:30:00" gives 5 March
			// at midnight. Fields are still checked strictly.
			return simpleDateFormat.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private boolean isAmericanEnglish(Locale locale) {
		// Only en_US gets month-first dates and 12-hour time; en_GB and every other locale get
		// day-first dates.
		return locale != null && "en".equals(locale.getLanguage()) && "US".equals(locale.getCountry());
	}

	private String getLocalizedDatePattern(Locale locale) {
		return isAmericanEnglish(locale) ? "MM/dd/yyyy" : "dd/MM/yyyy";
	}

	private String getLocalizedTimePattern(Locale locale) {
		return isAmericanEnglish(locale) ? "hh:mm a" : "HH:mm";
	}

	public String convertDateAndTimeToStringInternalFormat(Date date) {
		return format(date, INTERNAL_DATE_AND_TIME_FORMAT);
	}

	public String convertDateToStringInternalFormat(Date date) {
		return format(date, INTERNAL_DATE_FORMAT);
	}

	public Date convertStringInternalFormatToDateAndTime(String dateAndTime) {
		Date date = parse(dateAndTime, INTERNAL_DATE_AND_TIME_FORMAT);
		// A stored value holding only the date is read at midnight.
		return date != null ? date : parse(dateAndTime, INTERNAL_DATE_FORMAT);
	}

	/**
	 * Reads the date part of an internal date or date and time.
	 */
	public Date convertStringInternalFormatToDate(String date) {
		return parsePrefix(date, INTERNAL_DATE_FORMAT);
	}

	public String convertStringInternalFormatToStringDateDBFormat(String dateAndTime) {
		// Text that is neither internal form gives "", because format receives null.
		return format(convertStringInternalFormatToDateAndTime(dateAndTime), DB_DATE_FORMAT);
	}

	public String convertStringInternalFormatToStringTimeDBFormat(String dateAndTime) {
		return format(convertStringInternalFormatToDateAndTime(dateAndTime), DB_TIME_FORMAT);
	}

	public String convertStringInternalFormatToStringLocalizedFormat(String dateAndTime) {
		return convertDateAndTimeToStringLocalizedFormat(convertStringInternalFormatToDateAndTime(dateAndTime));
	}

	/**
	 * withDate and withTime choose the parts: "yyyy-MM-dd", "HH:mm" or both joined by a space.
	 */
	public String convertDateToStringDBFormat(Date date, boolean withDate, boolean withTime) {
		// With neither flag set, only the date is written.
		if (withDate && withTime) {
			return format(date, DB_DATE_FORMAT + " " + DB_TIME_FORMAT);
		} else if (withTime) {
			return format(date, DB_TIME_FORMAT);
		}
		return format(date, DB_DATE_FORMAT);
	}

	/**
	 * Accepts a DB date and time, a DB date or a DB time, in that order.
	 */
	public Date convertStringDBFormatToDate(String value) {
		// A time alone is read on 1 January 1970, since SimpleDateFormat fills missing date fields
		// from the epoch.
		Date date = parse(value, DB_DATE_FORMAT + " " + DB_TIME_FORMAT);
		if (date == null) {
			date = parse(value, DB_DATE_FORMAT);
		}
		if (date == null) {
			date = parse(value, DB_TIME_FORMAT);
		}
		return date;
	}

	public Date convertStringDBFormatToDate(String value, boolean withDate, boolean withTime) {
		// With both flags false, only the date is read. Only the date-only case accepts a prefix:
		// "2024-03-05 10:30" gives the date, while a time must be exactly "HH:mm".
		if (withDate && withTime) {
			return parse(value, DB_DATE_FORMAT + " " + DB_TIME_FORMAT);
		} else if (withTime) {
			return parse(value, DB_TIME_FORMAT);
		}
		return parsePrefix(value, DB_DATE_FORMAT);
	}

	/**
	 * Text that is not a DB date is returned unchanged.
	 */
	public String convertStringDateDBFormatToStringLocalizedFormat(String date) {
		Date parsed = parse(date, DB_DATE_FORMAT);
		// For example, "2024-03-05" becomes "05/03/2024", or "03/05/2024" for en_US.
		return parsed == null ? date : convertDateToStringLocalizedFormat(parsed);
	}

	/**
	 * Text that is not a DB time is returned unchanged.
	 */
	public String convertStringTimeDBFormatToStringLocalizedFormat(String time) {
		Date parsed = parse(time, DB_TIME_FORMAT);
		// For example, "14:30" becomes "02:30 PM" under en_US and stays "14:30" elsewhere.
		return parsed == null ? time : convertTimeToStringLocalizedFormat(parsed, Locale.getDefault());
	}

	public String convertDateToStringLocalizedFormat(Date date) {
		return convertDateToStringLocalizedFormat(date, Locale.getDefault());
	}

	public String convertDateToStringLocalizedFormat(Date date, Locale locale) {
		// Only the pattern follows the locale; the symbols stay Locale.US through format.
		return format(date, getLocalizedDatePattern(locale));
	}

	public String convertTimeToStringLocalizedFormat(Date date) {
		return convertTimeToStringLocalizedFormat(date, Locale.getDefault());
	}

	public String convertTimeToStringLocalizedFormat(Date date, Locale locale) {
		if (date == null) {
			return "";
		}
		// The AM/PM marker follows the given locale, unlike the date, which always uses Locale.US
		// symbols.
		return new SimpleDateFormat(getLocalizedTimePattern(locale), locale).format(date);
	}

	public String convertDateAndTimeToStringLocalizedFormat(Date date) {
		if (date == null) {
			return "";
		}
		// For example, the result is "05/03/2024 14:30", or "03/05/2024 02:30 PM" under en_US.
		return convertDateToStringLocalizedFormat(date) + " " + convertTimeToStringLocalizedFormat(date, Locale.getDefault());
	}

	/**
	 * Day of the week numbered as Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday.
	 */
	public int getDayOfWeekByDate(Date date) {
		// The day is taken in the device time zone, so the same instant can give another day
		// elsewhere.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * True for a DB date such as "2024-03-05".
	 */
	public boolean matchesWithDatePattern(String value) {
		// This checks the shape only: "2024-13-45" matches. Use convertStringDBFormatToDate to
		// know whether it is a real date.
		return value != null && value.matches(DB_DATE_PATTERN);
	}

	public String parseDateToDateTimeISOFormat(Date date) {
		return format(date, ISO_DATE_AND_TIME_FORMAT);
	}

	public String parseDateToOnlyDateISOFormat(Date date) {
		return format(date, ISO_DATE_FORMAT);
	}

	public String parseDateToOnlyTimeISOFormat(Date date) {
		return format(date, ISO_TIME_FORMAT);
	}

	public String parseDateToOnlyTimeWithoutSecondsISOFormat(Date date) {
		return format(date, ISO_TIME_WITHOUT_SECONDS_FORMAT);
	}

	/**
	 * Reads an ISO date and time, or an ISO date at midnight.
	 */
	public Date parseISOFormatToDate(String value) {
		// Parsing is strict, so milliseconds or a zone, as in "2024-03-05T10:00:00Z", give null.
		Date date = parse(value, ISO_DATE_AND_TIME_FORMAT);
		return date != null ? date : parse(value, ISO_DATE_FORMAT);
	}

	public String parseTodayAsISOFormat() {
		// The date is taken in the device time zone.
		return parseDateToOnlyDateISOFormat(new Date());
	}
}
