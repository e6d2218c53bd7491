package com.valdador.pwfl.search;

/**
 * Which rows to give, from start, at most limit of them, in the sorter's order.
 */
public class Pagination {

	private final Sorter sorter;
	private final int start;
	private final int limit;

	private Pagination(Sorter sorter, int start, int limit) {
		this.sorter = sorter;
		this.start = start;
		this.limit = limit;
	}

	/**
	 * Nothing is checked here: start, limit and the sorter are kept exactly as given.
	 */
	public static Pagination create(Sorter sorter, int start, int limit) {
		return new Pagination(sorter, start, limit);
	}

	public Sorter getSorter() {
		return sorter;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}
}
