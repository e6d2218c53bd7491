package com.valdador.pwfl.web.util;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionUtils {

	/**
	 * The remote user of the request bound to the current thread; signing in is the container's.
	 */
	public static String getLoggedUserName() {
		// Throws IllegalStateException on a thread with no bound request; null when the request
		// has no signed-in user.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getRemoteUser();
	}
}
