/*
 * Holds one reception line of a Purchase: an id, a line number and the remaining quantity and
 * value. Like the other line types, it sorts by nrLinii through compareTo.
 */
package com.valdador.client.processes.invoices.models;

public class Receptions implements Comparable<Receptions> {

	/**
	 * Setting this back-reference does not add the line to the Purchase's receptions list.
	 */
	private Purchase wniosek;
	private Integer id;
	private Integer nrLinii;
	private Double pozostalaIlosc;
	private Double pozostalaWartosc;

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

	public Double getPozostalaIlosc() {
		return pozostalaIlosc;
	}

	public void setPozostalaIlosc(Double pozostalaIlosc) {
		this.pozostalaIlosc = pozostalaIlosc;
	}

	public Double getPozostalaWartosc() {
		return pozostalaWartosc;
	}

	public void setPozostalaWartosc(Double pozostalaWartosc) {
		this.pozostalaWartosc = pozostalaWartosc;
	}

	public Purchase getWniosek() {
		return wniosek;
	}

	public void setWniosek(Purchase wniosek) {
		this.wniosek = wniosek;
	}

	@Override
	public int compareTo(Receptions o) {
		// A null nrLinii on either side throws NullPointerException on unboxing.
		return Integer.compare(this.getNrLinii(), o.getNrLinii());
	}

}
