package org.solnerix.shared;

import java.util.Collection;

/**
 * Small checks on strings and collections shared by the other classes.
 */
public class ToolCommon {

	/**
	 * Throws IWSException (code 1) with the given message when the value is null or empty.
	 */
	public static void check_string_non_empty(String value, String message) throws IWSException {
		if(safe_is_empty(value)){
			throw new IWSException(1, message);
		}
	}

	public static boolean safe_is_empty(String value){
		return (null == value) || (value.length() == 0);
	}

	public static boolean safe_is_empty(Collection<?> value){
		return (null == value) || value.isEmpty();
	}
}
