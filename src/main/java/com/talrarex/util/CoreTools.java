package com.talrarex.util;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.enhydra.shark.xpdl.elements.DataField;

public class CoreTools {

	/**
	 * The user's first and last name, or the user name of an unknown user.
	 */
	public static String GetRealUserName(String userName) {
		// A user name the finder does not know comes back unchanged.
		User user = FinderFactory.getUserFinder().findByUserName(userName);
		return user == null ? userName : user.getFirstName() + " " + user.getLastName();
	}

	/**
	 * Now, as a date for a DATETIME field, else as the time of day.
	 */
	public static Object getCurrentTime(DataField field) {
		Date now = new Date();
		// With no field, or any type but DATETIME, the result is a String such as 14:05:09, not a
		// Date.
		return field != null && "DATETIME".equals(field.getBasicType()) ? now : new SimpleDateFormat("HH:mm:ss").format(now);
	}
}
