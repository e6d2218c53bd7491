/*
 * Groups one request's header fields with three child lists: item lines, receptions and invoices.
 * Each child type points back to its Purchase through its own wniosek field and sorts by nrLinii,
 * so each list can be ordered by line number. The lists start empty rather than null. The getters
 * hand out the stored list objects and the setters store what they are given, so changes to a list
 * are seen on both sides.
 */
package com.valdador.client.processes.invoices.models;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

	private String idWniosku;
	private String idProcesu;
	private String wnioskujacy;
	/**
	 * Kept as plain text; no date format is checked or parsed here.
	 */
	private String dataWniosku;
	private String typWniosku;
	private String numerMer;
	private String numerCer;
	private String waluta;
	/**
	 * Boxed, so it is null until set; multiplying by it without a null check throws
	 * NullPointerException.
	 */
	private Double kurs;
	/**
	 * Stored as given; nothing here sums the items' wartoscNetto into it, so the two can differ.
	 */
	private Double lacznaWartoscNetto;
	private String statusWniosku;
	private String jednostkaOrganizacyjna;
	private String nrDostawcy;

	/**
	 * Initialised empty so a fresh Purchase returns a usable list until a setter replaces it.
	 */
	private List<PurchaseItem> items = new ArrayList<PurchaseItem>();
	private List<Receptions> receptions = new ArrayList<Receptions>();
	private List<Invoices> invoices = new ArrayList<Invoices>();

	/**
	 * Returns the stored list itself, so adding or removing elements changes this Purchase.
	 */
	public List<PurchaseItem> getItems() {
		return items;
	}

	/**
	 * Keeps the given reference; passing null makes later getItems calls return null, and the same
	 * list passed to two purchases is shared by both.
	 */
	public void setItems(List<PurchaseItem> items) {
		this.items = items;
	}

	public List<Receptions> getReceptions() {
		return receptions;
	}

	public void setReceptions(List<Receptions> receptions) {
		this.receptions = receptions;
	}

	public List<Invoices> getInvoices() {
		return invoices;
	}

	public void setInvoices(List<Invoices> invoices) {
		this.invoices = invoices;
	}

	public String getIdWniosku() {
		return idWniosku;
	}

	public void setIdWniosku(String idWniosku) {
		this.idWniosku = idWniosku;
	}

	public String getIdProcesu() {
		return idProcesu;
	}

	public void setIdProcesu(String idProcesu) {
		this.idProcesu = idProcesu;
	}

	public String getWnioskujacy() {
		return wnioskujacy;
	}

	public void setWnioskujacy(String wnioskujacy) {
		this.wnioskujacy = wnioskujacy;
	}

	public String getDataWniosku() {
		return dataWniosku;
	}

	public void setDataWniosku(String dataWniosku) {
		this.dataWniosku = dataWniosku;
	}

	public String getTypWniosku() {
		return typWniosku;
	}

	public void setTypWniosku(String typWniosku) {
		this.typWniosku = typWniosku;
	}

	public String getNumerMer() {
		return numerMer;
	}

	public void setNumerMer(String numerMer) {
		this.numerMer = numerMer;
	}

	public String getNumerCer() {
		return numerCer;
	}

	public void setNumerCer(String numerCer) {
		this.numerCer = numerCer;
	}

	public String getWaluta() {
		return waluta;
	}

	public void setWaluta(String waluta) {
		this.waluta = waluta;
	}

	public Double getKurs() {
		return kurs;
	}

	public void setKurs(Double kurs) {
		this.kurs = kurs;
	}

	public Double getLacznaWartoscNetto() {
		return lacznaWartoscNetto;
	}

	public void setLacznaWartoscNetto(Double lacznaWartoscNetto) {
		this.lacznaWartoscNetto = lacznaWartoscNetto;
	}

	public String getStatusWniosku() {
		return statusWniosku;
	}

	public void setStatusWniosku(String statusWniosku) {
		this.statusWniosku = statusWniosku;
	}

	public String getJednostkaOrganizacyjna() {
		return jednostkaOrganizacyjna;
	}

	public void setJednostkaOrganizacyjna(String jednostkaOrganizacyjna) {
		this.jednostkaOrganizacyjna = jednostkaOrganizacyjna;
	}

	public String getNrDostawcy() {
		return nrDostawcy;
	}

	public void setNrDostawcy(String nrDostawcy) {
		this.nrDostawcy = nrDostawcy;
	}

}
