package com.talrarex.util.classLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads classes by name and calls their methods, on one instance per class for as long as this
 * loader lives.
 */
public class PlusClassLoader {

	private final Map<String, Object> instances = new HashMap<String, Object>();

	public Object executeClassMethod(String className, String methodName, Object[] args, Class<?>[] argTypes) throws Exception {
		// Instances are cached by class name and never dropped; a class needs an accessible
		// no-argument constructor.
		Object instance = instances.get(className);
		if (instance == null) {
			instance = Class.forName(className).getDeclaredConstructor().newInstance();
			instances.put(className, instance);
		}
		// getMethod finds public methods only, inherited ones included, and argTypes must match
		// the declared parameter types exactly.
		return instance.getClass().getMethod(methodName, argTypes).invoke(instance, args);
	}
}
