package com.valdador.pwfl.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Keeps the application context that started it, so that code the container or the engine creates
 * can reach the beans.
 */
public class SpringContext implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		// Static, so a context set later replaces the earlier one for every caller.
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		// Throws a NullPointerException until the container has set the context.
		return context.getBean(type);
	}
}
