/*
 * Holds one item line of a Purchase: classification strings, the ordered quantity, unit price and
 * net value, plus the odbieram, odebrana and zafakturowana quantity and value pairs. All numeric
 * fields are boxed and start null, so arithmetic on them needs null checks first. compareTo orders
 * lines by nrLinii, matching the ordering used by the reception and invoice lines of the same
 * Purchase.
 */
package com.valdador.client.processes.invoices.models;

public class PurchaseItem implements Comparable<PurchaseItem> {

	/**
	 * Back-reference only; setting it does not add this item to the Purchase's items list.
	 */
	private Purchase wniosek;
	private Integer id;
	private Integer nrLinii;
	private String asortyment;
	private String repLine;
	private String ck;
	private String productCategory;
	private String projekt;
	private String brand;
	private String unit;
	private String klient;
	/**
	 * An Integer while every other quantity here is a Double, so comparing them needs a
	 * conversion, and a null value throws NullPointerException when unboxed.
	 */
	private Integer ilosc;
	private String jm;
	/**
	 * Not multiplied by ilosc anywhere here; wartoscNetto is set separately and is not kept in
	 * step with it.
	 */
	private Double cenaJednostkowa;
	/**
	 * odbieramIlosc and odbieramWartosc are set independently; no setter derives one from the
	 * other using cenaJednostkowa.
	 */
	private Double odbieramIlosc;
	private Double odbieramWartosc;
	private Double wartoscNetto;
	private String region;
	/**
	 * The zafakturowana pair is not computed from the Purchase's Invoices lines here; whoever
	 * changes those lines must update these two fields as well.
	 */
	private Double zafakturowanaIlosc;
	private Double zafakturowanaWartosc;
	/**
	 * The odebrana pair is likewise stored as given and not checked against ilosc, so a value
	 * above the ordered quantity is accepted.
	 */
	private Double odebranaIlosc;
	private Double odebranaWartosc;

	public Double getZafakturowanaIlosc() {
		return zafakturowanaIlosc;
	}

	public void setZafakturowanaIlosc(Double zafakturowanaIlosc) {
		this.zafakturowanaIlosc = zafakturowanaIlosc;
	}

	public Double getZafakturowanaWartosc() {
		return zafakturowanaWartosc;
	}

	public void setZafakturowanaWartosc(Double zafakturowanaWartosc) {
		this.zafakturowanaWartosc = zafakturowanaWartosc;
	}

	public Double getOdebranaIlosc() {
		return odebranaIlosc;
	}

	public void setOdebranaIlosc(Double odebranaIlosc) {
		this.odebranaIlosc = odebranaIlosc;
	}

	public Double getOdebranaWartosc() {
		return odebranaWartosc;
	}

	public void setOdebranaWartosc(Double odebranaWartosc) {
		this.odebranaWartosc = odebranaWartosc;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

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

	public String getAsortyment() {
		return asortyment;
	}

	public void setAsortyment(String asortyment) {
		this.asortyment = asortyment;
	}

	public String getRepLine() {
		return repLine;
	}

	public void setRepLine(String repLine) {
		this.repLine = repLine;
	}

	public String getCk() {
		return ck;
	}

	public void setCk(String ck) {
		this.ck = ck;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(String productCategory) {
		this.productCategory = productCategory;
	}

	public String getProjekt() {
		return projekt;
	}

	public void setProjekt(String projekt) {
		this.projekt = projekt;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getKlient() {
		return klient;
	}

	public void setKlient(String klient) {
		this.klient = klient;
	}

	public Integer getIlosc() {
		return ilosc;
	}

	public void setIlosc(Integer ilosc) {
		this.ilosc = ilosc;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public Double getCenaJednostkowa() {
		return cenaJednostkowa;
	}

	public void setCenaJednostkowa(Double cenaJednostkowa) {
		this.cenaJednostkowa = cenaJednostkowa;
	}

	public Double getOdbieramIlosc() {
		return odbieramIlosc;
	}

	public void setOdbieramIlosc(Double odbieramIlosc) {
		this.odbieramIlosc = odbieramIlosc;
	}

	public Double getOdbieramWartosc() {
		return odbieramWartosc;
	}

	public void setOdbieramWartosc(Double odbieramWartosc) {
		this.odbieramWartosc = odbieramWartosc;
	}

	public Double getWartoscNetto() {
		return wartoscNetto;
	}

	public void setWartoscNetto(Double wartoscNetto) {
		this.wartoscNetto = wartoscNetto;
	}

	@Override
	public int compareTo(PurchaseItem item) {
		// Lines with equal nrLinii compare as equal; a null nrLinii on either side throws
		// NullPointerException.
		return Integer.compare(this.getNrLinii(), item.getNrLinii());
	}

}
