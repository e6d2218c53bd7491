/*
 * Holds one invoice line of a Purchase: its id, line number, invoice and journal numbers, and the
 * quantity and value read from the invoice. compareTo orders instances by nrLinii alone, so a list
 * of them can be sorted by line number.
 */
package com.valdador.client.processes.invoices.models;

public class Invoices implements Comparable<Invoices> {

	/**
	 * Back-reference to the owning Purchase; setting it does not add this line to that Purchase's
	 * invoices list, so callers keep the two in step themselves.
	 */
	private Purchase wniosek;
	private Integer id;
	private Integer nrLinii;
	private String nrFaktury;
	private String nrDziennika;
	private Double iloscZFaktury;
	private Double wartoscZFaktury;

	public Purchase getWniosek() {
		return wniosek;
	}

	public void setWniosek(Purchase wniosek) {
		this.wniosek = wniosek;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getNrLinii() {
		return nrLinii;
	}

	public void setNrLinii(Integer nrLinii) {
		this.nrLinii = nrLinii;
	}

	public String getNrFaktury() {
		return nrFaktury;
	}

	public void setNrFaktury(String nrFaktury) {
		this.nrFaktury = nrFaktury;
	}

	public String getNrDziennika() {
		return nrDziennika;
	}

	public void setNrDziennika(String nrDziennika) {
		this.nrDziennika = nrDziennika;
	}

	public Double getIloscZFaktury() {
		return iloscZFaktury;
	}

	public void setIloscZFaktury(Double iloscZFaktury) {
		this.iloscZFaktury = iloscZFaktury;
	}

	public Double getWartoscZFaktury() {
		return wartoscZFaktury;
	}

	public void setWartoscZFaktury(Double wartoscZFaktury) {
		this.wartoscZFaktury = wartoscZFaktury;
	}

	@Override
	public int compareTo(Invoices inv) {
		// Two lines with the same nrLinii compare as equal even if every other field differs; a
		// null nrLinii on either side throws NullPointerException when unboxed.
		return Integer.compare(this.getNrLinii(), inv.getNrLinii());
	}

}
