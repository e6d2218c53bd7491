/*
 * Ascending or descending order, passed on by its name.
 */
package com.valdador.pwfl.search;

public enum SortDirection {
	ASC, DESC
}
