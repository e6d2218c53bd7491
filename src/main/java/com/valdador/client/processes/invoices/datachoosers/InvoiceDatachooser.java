/*
 * Builds the rows of a chooser listing purchase requests that still have items left to invoice,
 * for an organizational unit and its sub-units. getDataChooserResult stores the counterparty ERP
 * number from the criteria in a field and then runs loadResults. loadResults queries Purchase
 * records by unit symbols, request type and an optional text filter, recomputes the invoiced and
 * received figures of each item, drops items and requests that fail type-specific tests, and
 * appends one string map per remaining request. Each row holds flat columns plus two JSON strings,
 * one with request data and one with its item lines.
 */
package com.valdador.client.processes.invoices.datachoosers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.client.processes.invoices.models.Invoices;
import com.valdador.client.processes.invoices.models.Purchase;
import com.valdador.client.processes.invoices.models.PurchaseItem;
import com.valdador.client.processes.invoices.models.Receptions;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class InvoiceDatachooser implements DataChooser {

	private static final Logger log = LoggerFactory.getLogger(InvoiceDatachooser.class);
	/**
	 * Rows built by loadResults; each call of getDataChooserResult appends to this same list, and
	 * getDataChooserResultSize returns its size.
	 */
	List<Map<String, String>> results = new ArrayList<Map<String, String>>();
	/**
	 * One service shared by all instances, used for the single criteria query against Purchase.
	 */
	private static CustomService<Purchase, String> purchaseService
    = ServiceFactory.getCustomService(Purchase.class, String.class);
	private OrganizationalUnitFinder ouFinder;
	/**
	 * Set from the criteria at the start of each getDataChooserResult and read by
	 * filterByPurchaseType, so it must be assigned before loadResults runs.
	 */
	private String erpKontrahenta;

	/**
	 * Ignores both maps and reports how many rows the list holds, so it only reflects a load that
	 * has already run.
	 */
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return results.size();
	}

	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		log.debug("****** Invoice Data Chooser *******");

		erpKontrahenta = mCriteria.get("numer_erp_kontrahenta");
		log.debug("Pobrano numer_erp_kontrahenta: " + erpKontrahenta);

		loadResults(mCriteria);
		return results;
	}

	private void loadResults(Map<String, String> mCriteria) {

		// The query matches the given unit and every sub-unit returned for it, see
		// getAllOuSymbols.
		String[] allOuSymbols = getAllOuSymbols(mCriteria.get("dzial_opisujacy_fakture"));
		String journalNumber = mCriteria.get("nr_dziennika_podawczego");
		log.debug("Pobrano numer dziennika: " + journalNumber);
		DetachedCriteria purchaseDC = DetachedCriteria.forClass(Purchase.class);
		log.debug("Dodaję ograniczenia do zapytania do bazy danych");
		purchaseDC.add(Restrictions.in("jednostkaOrganizacyjna", allOuSymbols));

		// Only requests of these five types are fetched; the later filter treats C and B specially
		// and sends the rest through the supplier check.
		String[] typyWnioskow = {"A","B","C","EC","EM"};
		purchaseDC.add(Restrictions.in("typWniosku", typyWnioskow));


		String query = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		log.debug("Pobrano filtry zapytania: " + query);
		// hasText is false for null, empty and whitespace-only queries, so no text filter is added
		// then.
		if (StringUtils.hasText(query)){
			log.debug("Dodaję fitry");
			addFilters(query, purchaseDC);
		}

		log.debug("Odpytuję bazę danych w poszukiwaniu purchases");
		List<Purchase> foundPurchases = purchaseService.findByCriteria(purchaseDC);
		log.debug("Filtruję uzyskane purchases");
		// This step also removes items from each purchase's item list before the rows below are
		// built.
		foundPurchases = filterByPurchaseType(foundPurchases, journalNumber);

		for( Purchase purchase: foundPurchases) {
			log.debug("Ustawiam purchase o nr wniosku: " + purchase.getIdWniosku());
			Map<String, String> row = new HashMap<String,String>();

			row.put("numer_wniosku", purchase.getIdWniosku());
			row.put("jednostka_organizacyjna", purchase.getJednostkaOrganizacyjna());
			row.put("wnioskujacy", purchase.getWnioskujacy());
			row.put("laczna_wartosc_netto_wn", String.valueOf(purchase.getLacznaWartoscNetto()));
			row.put("data_wniosku", purchase.getDataWniosku());

			Map<String, String> daneWniosku = new HashMap<String, String>();
			daneWniosku.put("numer_wniosku", purchase.getIdWniosku());
			daneWniosku.put("data_wniosku", purchase.getDataWniosku());
			daneWniosku.put("numer_cerzam", purchase.getNumerCer());
			daneWniosku.put("numer_merzam",  purchase.getNumerMer());
			daneWniosku.put("wnioskujacy", purchase.getWnioskujacy());
			daneWniosku.put("typ_wniosku",  purchase.getTypWniosku());
			daneWniosku.put("waluta_wniosku",  purchase.getWaluta());
			daneWniosku.put("kurs_z_wniosku", String.valueOf(purchase.getKurs()));
			daneWniosku.put("laczna_wartosc_netto_wn", String.valueOf(purchase.getLacznaWartoscNetto()));

			// If serialization fails the error is logged and the row is still added, just without
			// the dane_wniosku key; the same holds for dane_pozycji below.
			try {
				log.debug("Konwertuję dane_wniosku do JSON");
				row.put("dane_wniosku", getJSONForPurchase(daneWniosku));
			} catch (JsonProcessingException e) {
				log.error("*** Błąd parsowania danych wniosku zakupowego: {}", e);
			}

			try {
				log.debug("Konwertuję dane_pozycji do JSON");
				row.put("dane_pozycji", getJSONForItems(purchase));
			} catch (JsonProcessingException e) {
				log.error("*** Błąd parsowania danych pozycji wniosku zakupowego: {}", e);
			}
			results.add(row);
		}
	}


	/**
	 * Returns the given symbol at index 0 followed by the symbol of each unit from getSubOus, in
	 * that set's iteration order; a unit with two sub-units gives an array of three entries.
	 */
	private String[] getAllOuSymbols(String ou) {
		log.debug("*** Wyszukiwanie wniosków zakupowych dla jednostki organizacyjnej: " + ou);
		ouFinder = FinderFactory.getOrganizationalUnitFinder();
		OrganizationalUnit ouWithSub = ouFinder.findBySymbol(ou, new String[] { "subOus" });
		Set<OrganizationalUnit> subOu = ouWithSub.getSubOus();
		log.debug("Pobrano " + String.valueOf(subOu.size()) + "jednostek podrzędnych");

		log.debug("Pobieram symbole jednostek");
		String[] allOuSymbols = new String[subOu.size()+1];
		allOuSymbols[0] = ou;
		int i = 1;
		for (OrganizationalUnit orgUnit : subOu) {
			allOuSymbols[i] = orgUnit.getSymbol();
			i++;
		}
		log.debug("Pobrano wszystkie symbole jednostek");
		return allOuSymbols;
	}

	/**
	 * Keeps a purchase only if its test leaves at least one item. Type C always uses
	 * purchaseTypeBCTest; type B uses it only when the supplier number equals erpKontrahenta;
	 * every other type needs the same supplier match and uses purchaseTypeOtherTest. A non-C
	 * request from another supplier, type B included, keeps test false and is dropped.
	 */
	private List<Purchase> filterByPurchaseType(List<Purchase> foundPurchases, String journalNumber) {

		List<Purchase> purchases = new ArrayList<Purchase>();

		for (Purchase pur : foundPurchases) {
			List<Invoices> invoices = pur.getInvoices();
			List<Receptions> receptions = pur.getReceptions();
			List<PurchaseItem> purchaseItems = pur.getItems();

			// Must run before the tests, which read the invoiced and received figures it sets on
			// each item.
			loadPurchItemsParams(invoices, purchaseItems, receptions, journalNumber);

			boolean test = false;

			log.debug("Typ wniosku: " + pur.getTypWniosku());

			if ("C".equals(pur.getTypWniosku())){
				test = purchaseTypeBCTest(purchaseItems);
			} else {
				if ( "B".equals(pur.getTypWniosku()) && pur.getNrDostawcy().equals(erpKontrahenta)){
					test = purchaseTypeBCTest(purchaseItems);
				} else {
					if (pur.getNrDostawcy().equals(erpKontrahenta)){
						test = purchaseTypeOtherTest(purchaseItems);
					} 
				}
			}
			if (test)
				purchases.add(pur);
		}
		
		return purchases;
	}

	/**
	 * For each item, invoiced quantity and value are sums over invoice lines with the same line
	 * number from other journals. Received quantity is the ordered quantity, cut to int, minus the
	 * remaining quantity summed over receptions of that line; received value is net value minus
	 * remaining value. Example: ordered 10.0 with receptions leaving 3 and 2 gives received 5.
	 */
	private void loadPurchItemsParams(List<Invoices> invoices, List<PurchaseItem> purchaseItems,
			List<Receptions> receptions, String journalNumber) {

		for(PurchaseItem item : purchaseItems) {
			double sumaIloscZFaktury = getSumaIloscZFaktury(invoices, item.getNrLinii(), journalNumber);
			double sumaWartoscZFaktury = getSumaWartoscZFaktury(invoices, item.getNrLinii(), journalNumber);
			double sumaIloscZamowienia = getSumaIloscZamowienia(receptions, item.getNrLinii());
			double sumaWartoscZamowienia = getSumaWartoscZamowienia(receptions, item.getNrLinii());

			item.setZafakturowanaIlosc(sumaIloscZFaktury);
			item.setZafakturowanaWartosc(sumaWartoscZFaktury);
			item.setOdebranaIlosc(item.getIlosc().intValue() - sumaIloscZamowienia);
			item.setOdebranaWartosc(item.getWartoscNetto() - sumaWartoscZamowienia);

		}

	}

	/**
	 * Removes every item whose invoiced quantity or value has reached its received figure, and
	 * reports whether any item is left. Example: received 5 and invoiced 5 removes the item even
	 * when its value is still below. Items are collected first and removed after the loop.
	 */
	private boolean purchaseTypeOtherTest(List<PurchaseItem> purchaseItems) {
		List<PurchaseItem> toDelete = new ArrayList<PurchaseItem>();
		for ( PurchaseItem item : purchaseItems ) {
			if (item.getZafakturowanaIlosc() >= item.getOdebranaIlosc() || item.getZafakturowanaWartosc() >= item.getOdebranaWartosc())
				toDelete.add(item);
		}
		purchaseItems.removeAll(toDelete);
		return ( purchaseItems.size() !=0);
	}

	/**
	 * Sums remaining value over receptions with this line number, skipping null values;
	 * Objects.equals also matches when both line numbers are null. Returns 0 when nothing matches.
	 */
	private double getSumaWartoscZamowienia(List<Receptions> receptions, Integer nrLinii) {
		double suma = 0;
		for (Receptions rec : receptions) {
			if (Objects.equals(rec.getNrLinii(), nrLinii)) {
				if (rec.getPozostalaWartosc() != null)
					suma += rec.getPozostalaWartosc();
			}
		}
		return suma;
	}

	/**
	 * Same as the value sum above, over remaining quantity.
	 */
	private double getSumaIloscZamowienia(List<Receptions> receptions, Integer nrLinii){
		double suma = 0;
		for (Receptions rec : receptions) {
			if (Objects.equals(rec.getNrLinii(), nrLinii)) {
				if (rec.getPozostalaIlosc() != null)
					suma += rec.getPozostalaIlosc();
			}
		}
		return suma;
	}

	/**
	 * Like purchaseTypeOtherTest but measured against ordered quantity and net value; e.g. ordered
	 * 10 with 4 invoiced stays, unless invoiced value already equals or exceeds the net value.
	 */
	private boolean purchaseTypeBCTest(List<PurchaseItem> purchaseItems) {
		List<PurchaseItem> toDelete = new ArrayList<PurchaseItem>();
		for ( PurchaseItem item : purchaseItems ) {
			if (item.getZafakturowanaIlosc() >= item.getIlosc().intValue() || item.getZafakturowanaWartosc() >= item.getWartoscNetto())
				toDelete.add(item);
		}
		purchaseItems.removeAll(toDelete);
		return ( purchaseItems.size() !=0);
	}

	private double getSumaWartoscZFaktury(List<Invoices> invoices, Integer nrLinii, String journalNumber) {
		double suma = 0;
		for (Invoices inv : invoices) {
			// The invoice lines of the journal being described are left out, so the sum covers
			// only other journals. A line with a null journal number throws here.
			if (Objects.equals(inv.getNrLinii(), nrLinii)  && !inv.getNrDziennika().equals(journalNumber)) {
				if (inv.getWartoscZFaktury() != null)
					suma += inv.getWartoscZFaktury();
			}
		}
		return suma;
	}

	/**
	 * Quantity counterpart of getSumaWartoscZFaktury, with the same journal exclusion and null
	 * skipping.
	 */
	private double getSumaIloscZFaktury(List<Invoices> invoices, Integer nrLinii, String journalNumber){
		double suma = 0;
		for (Invoices inv : invoices) {
			if (Objects.equals(inv.getNrLinii(), nrLinii)  && !inv.getNrDziennika().equals(journalNumber)) {
				if (inv.getIloscZFaktury() != null)
					suma += inv.getIloscZFaktury();
			}
		}
		return suma;		
	}

	/**
	 * Adds one OR group: the query must appear, ignoring case, anywhere in idWniosku or in
	 * wnioskujacy; the group is ANDed with the unit and type restrictions. Example: query "ab"
	 * matches an id "XAB1".
	 */
	private void addFilters(String query, DetachedCriteria dc) {

		Disjunction filters = Restrictions.disjunction();
		filters.add(Restrictions.ilike("idWniosku", query, MatchMode.ANYWHERE));
		filters.add(Restrictions.ilike("wnioskujacy", query, MatchMode.ANYWHERE));
		dc.add(filters);
	}

	/**
	 * Writes the map as one flat JSON object of string values.
	 */
	private String getJSONForPurchase(Map<String, String> purchaseMap) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(purchaseMap);
	}

	/**
	 * Lists the purchase's items in ascending id order; since the TreeSet uses the comparator for
	 * equality, two items with the same id yield one row. ilo_ukr and wart_ukr carry the invoiced
	 * figures computed earlier, while ilosc_z_faktury and wartosc_z_faktury always start at "0.0".
	 */
	private String getJSONForItems(Purchase purchase) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		List<Map<String, String>> itemMappings = new ArrayList<Map<String, String>>();
		Set<PurchaseItem> items = new TreeSet<PurchaseItem>(new PurchaseItemComparator());
		items.addAll(purchase.getItems());
		for (PurchaseItem item : items) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("id_zamowienia", String.valueOf(purchase.getIdWniosku()));
			row.put("nr_linii", String.valueOf(item.getNrLinii()));
			row.put("asortymenttab", item.getAsortyment());
			row.put("cktab", item.getCk());
			row.put("rep_linetab", item.getRepLine());
			row.put("projekttab", item.getProjekt());
			row.put("klienttab", item.getKlient());
			row.put("brandtab", item.getBrand());
			row.put("product_categorytab", item.getProductCategory());
			row.put("unittab", item.getUnit());
			row.put("regiontab", item.getRegion());
			row.put("ilosctab", String.valueOf(item.getIlosc()));
			row.put("cena_jednostkowatab", String.valueOf(item.getCenaJednostkowa()));
			row.put("wartosc_nettotab", String.valueOf(item.getWartoscNetto()));
			row.put("ilosc_odebrana", String.valueOf(item.getOdebranaIlosc()));
			row.put("wartosc_odebrana", String.valueOf(item.getOdebranaWartosc()));
			row.put("ilo_ukr", String.valueOf(item.getZafakturowanaIlosc()));
			row.put("wart_ukr", String.valueOf(item.getZafakturowanaWartosc()));
			row.put("ilosc_z_faktury", "0.0");
			row.put("wartosc_z_faktury", "0.0");
			row.put("numer_mertab", purchase.getNumerMer());
			row.put("numer_certab", purchase.getNumerCer());
			itemMappings.add(row);
		}
		return mapper.writeValueAsString(itemMappings);
	}

	/**
	 * Orders items by ascending id through the id's own compareTo; a result of 0 makes the TreeSet
	 * treat two items as one.
	 */
	class PurchaseItemComparator implements Comparator<PurchaseItem> {

		@Override
		public int compare(PurchaseItem item1, PurchaseItem item2) {
			return item1.getId().compareTo(item2.getId());
		}

	}


}
