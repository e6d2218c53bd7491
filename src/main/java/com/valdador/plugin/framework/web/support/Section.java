package com.valdador.plugin.framework.web.support;

/**
 * A part of a page kept between requests under its key.
 */
public class Section {

	private final String key;

	/**
	 * The key is fixed at construction; nothing checks it for null.
	 */
	public Section(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
