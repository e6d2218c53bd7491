/*
 * Immutable property and direction; DataChooserEvaluator hands both to a chooser, the direction as
 * its enum name.
 */
package com.valdador.pwfl.search;

public class Sorter {

	private final String property;
	private final SortDirection direction;

	public Sorter(String property, SortDirection direction) {
		this.property = property;
		this.direction = direction;
	}

	public String getProperty() {
		return property;
	}

	public SortDirection getDirection() {
		return direction;
	}
}
