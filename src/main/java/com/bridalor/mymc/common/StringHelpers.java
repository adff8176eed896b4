package com.bridalor.mymc.common;

import android.net.Uri;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringHelpers {

	/**
	 * Date forms the server sends, tried in order; each may be followed by more text (fractions of
	 * a second, a zone), which is ignored.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy" };

	/**
	 * Nine digits, written as 123-45-6789 or 123456789.
	 */
	public static boolean IsSocialSecurityNumberValid(String ssn) {
		return ssn != null && ssn.matches("\\d{3}-?\\d{2}-?\\d{4}");
	}

	/**
	 * @param allowDecimal whether a fraction such as "2.5" counts as numeric; otherwise only digits do
	 */
	public static boolean IsStringNumeric(String value, boolean allowDecimal) {
		return value != null && value.matches(allowDecimal ? "\\d+(\\.\\d+)?" : "\\d+");
	}

	/**
	 * Seven to fifteen digits, optionally led by "+", with spaces, dots, dashes or parentheses
	 * between them, e.g. "(314) 555-0100".
	 */
	public static boolean IsPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.replaceAll("[\\s().-]", "").matches("\\+?\\d{7,15}");
	}

	public static boolean IsEmailAddressIsValid(String emailAddress) {
		return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches();
	}

	/**
	 * @param array may be null, which contains nothing
	 */
	public static boolean DoesStringArrayContainString(String[] array, String value, boolean ignoreCase) {
		if (array == null) {
			return false;
		}
		for (String item : array) {
			if (ignoreCase ? item.equalsIgnoreCase(value) : item.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the numeric id at the end of a content URI, e.g. 42 for
	 *         "content://media/external/images/media/42", or null if it has none
	 */
	public static Long GetIdentifierFromUriString(String uriString) {
		Uri uri = Uri.parse(uriString);
		String lastSegment = uri.getLastPathSegment();
		if ("content".equals(uri.getScheme()) && lastSegment != null && lastSegment.matches("\\d+")) {
			return Long.valueOf(lastSegment);
		}
		return null;
	}

	/**
	 * @return the date in one of DATE_FORMATS, or null if the text is in none of them
	 */
	public static Date GetDateFromString(String value) {
		for (String format : DATE_FORMATS) {
			try {
				SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
				parser.setLenient(false);
				return parser.parse(value);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
