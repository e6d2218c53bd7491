package com.valdador.pwfl.administration.structure;

import java.util.HashSet;
import java.util.Set;

/**
 * A unit of the organisation, known by its symbol, with its direct sub-units.
 */
public class OrganizationalUnit {

	private String symbol;
	/**
	 * Starts empty, never null. The getter returns this same set, so changing it changes the unit.
	 */
	private Set<OrganizationalUnit> subOus = new HashSet<OrganizationalUnit>();

	public String getSymbol() {
		return symbol;
	}

	public Set<OrganizationalUnit> getSubOus() {
		return subOus;
	}
}
