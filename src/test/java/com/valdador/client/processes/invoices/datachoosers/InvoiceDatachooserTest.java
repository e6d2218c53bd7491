/*
 * Checks the invoice data chooser, called both directly and through GetDataChooserContentServlet,
 * for unit DZ, supplier S1 and journal J1. The class setup builds units DZ > DZ1 > DZ2 and
 * purchases P1 to P7 with items, invoices and receptions, so that exactly P1 and P2 come back.
 * choose calls getDataChooserResult with those criteria and an optional query text, and numbers
 * gathers the request numbers from the servlet's JSON records so that order does not matter.
 */
package com.valdador.client.processes.invoices.datachoosers;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrarex.servlet.GetDataChooserContentServlet;
import com.talrarex.servlet.GetDataChooserContentServletTest;
import com.valdador.pwfl.util.TestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class InvoiceDatachooserTest {

	private static final String CHOOSER = "com.valdador.client.processes.invoices.datachoosers.InvoiceDatachooser";

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
		// DZ1 is a child of DZ and DZ2 a grandchild. P1 in DZ1 is returned for DZ, while P6 in DZ2
		// is not.
		TestSupport.jdbc.update("insert into org_units (symbol, parent_symbol) values ('DZ', null), ('DZ1', 'DZ'), ('DZ2', 'DZ1')");
		purchase("P1", "C", "DZ1", "S9", "Anna Nowak");
		item(1, "P1", 200, 10, 100);
		invoice(1, "P1", 200, "J-OTHER", 3, 30);
		invoice(2, "P1", 200, "J1", 10, 100);
		reception(1, "P1", 200, 2, 20);
		// P2 and P3 differ only in supplier, and only P2 with S1 is returned.
		purchase("P2", "B", "DZ", "S1", "Jan Kowalski");
		item(2, "P2", 1, 5, 50);
		purchase("P3", "B", "DZ", "S9", "Jan Kowalski");
		item(3, "P3", 1, 5, 50);
		// P4's single line is invoiced 5 of 5, and P4 is not returned.
		purchase("P4", "A", "DZ", "S1", "Jan Kowalski");
		item(4, "P4", 1, 5, 50);
		invoice(3, "P4", 1, "J-OTHER", 5, 50);
		purchase("P5", "C", "DZ", "S1", "Jan Kowalski");
		item(5, "P5", 200, 2, 20);
		item(6, "P5", 201, 2, 20);
		invoice(4, "P5", 200, "J-OTHER", 2, 20);
		invoice(5, "P5", 201, "J-OTHER", 2, 10);
		purchase("P6", "C", "DZ2", "S1", "Jan Kowalski");
		item(7, "P6", 1, 5, 50);
		purchase("P7", "X", "DZ", "S1", "Jan Kowalski");
		item(8, "P7", 1, 5, 50);
	}

	private static void purchase(String id, String type, String unit, String supplier, String requester) {
		TestSupport.jdbc.update("insert into purchases (id_wniosku, typ_wniosku, jednostka_organizacyjna, nr_dostawcy, wnioskujacy, numer_mer, numer_cer, kurs, laczna_wartosc_netto)"
				+ " values (?, ?, ?, ?, ?, 'MER', 'CER', 1.0, 100.0)", id, type, unit, supplier, requester);
	}

	private static void item(int id, String purchase, int line, int quantity, double value) {
		TestSupport.jdbc.update("insert into purchase_items (id, id_wniosku, nr_linii, ilosc, wartosc_netto) values (?, ?, ?, ?, ?)", id, purchase, line, quantity, value);
	}

	private static void invoice(int id, String purchase, int line, String journal, double quantity, double value) {
		TestSupport.jdbc.update("insert into purchase_invoices (id, id_wniosku, nr_linii, nr_dziennika, ilosc_z_faktury, wartosc_z_faktury) values (?, ?, ?, ?, ?, ?)",
				id, purchase, line, journal, quantity, value);
	}

	private static void reception(int id, String purchase, int line, double quantity, double value) {
		TestSupport.jdbc.update("insert into purchase_receptions (id, id_wniosku, nr_linii, pozostala_ilosc, pozostala_wartosc) values (?, ?, ?, ?, ?)",
				id, purchase, line, quantity, value);
	}

	private static Set<String> numbers(JsonArray records) {
		Set<String> numbers = new TreeSet<String>();
		for (JsonElement record : records) {
			numbers.add(record.getAsJsonObject().get("numer_wniosku").getAsString());
		}
		return numbers;
	}

	private static List<Map<String, String>> choose(String query) {
		Map<String, String> criteria = new HashMap<String, String>(Map.of("dzial_opisujacy_fakture", "DZ",
				"numer_erp_kontrahenta", "S1", "nr_dziennika_podawczego", "J1"));
		// The query text goes under the servlet's query-criteria key, the same key the servlet
		// fills from a request.
		if (query != null) {
			criteria.put(GetDataChooserContentServlet.S_QUERY_CRITERIA_KEY, query);
		}
		return new InvoiceDatachooser().getDataChooserResult(0, 10, null, null, criteria, new HashMap<String, String>());
	}

	@Test
	public void theServletFindsOpenRequestsOfTheUnitInBothModes() throws Exception {
		// The first call passes criteria as repeated sCriteriaReal_Ids / sCriteriaReal_Values
		// pairs. The second names the chooser by componentId and passes the same values as
		// constant JSON parameters. Both yield P1 and P2.
		JsonObject store = GetDataChooserContentServletTest.get("sClassFullName", CHOOSER,
				"sCriteriaReal_Ids", "dzial_opisujacy_fakture", "sCriteriaReal_Values", "DZ",
				"sCriteriaReal_Ids", "numer_erp_kontrahenta", "sCriteriaReal_Values", "S1",
				"sCriteriaReal_Ids", "nr_dziennika_podawczego", "sCriteriaReal_Values", "J1");
		assertEquals(Set.of("P1", "P2"), numbers(store.getAsJsonArray("records")));
		assertEquals(2, store.get("total").getAsInt());

		store = GetDataChooserContentServletTest.get("componentId", CHOOSER, "sProcessId", "ip1", "context", "{}",
				"parameters", "{\"dzial_opisujacy_fakture\": {\"type\": \"constant\", \"value\": \"DZ\"},"
						+ " \"numer_erp_kontrahenta\": {\"type\": \"constant\", \"value\": \"S1\"},"
						+ " \"nr_dziennika_podawczego\": {\"type\": \"constant\", \"value\": \"J1\"}}");
		assertEquals(Set.of("P1", "P2"), numbers(store.getAsJsonArray("records")));
	}

	@Test
	public void rowsCarryTheRequestAndItsOpenLines() {
		// P1's row carries its own unit DZ1, the request as JSON in dane_wniosku, and its lines as
		// a JSON array in dane_pozycji.
		Map<String, String> p1 = choose(null).stream().filter(r -> r.get("numer_wniosku").equals("P1")).findFirst().get();
		assertEquals("DZ1", p1.get("jednostka_organizacyjna"));
		JsonObject request = new Gson().fromJson(p1.get("dane_wniosku"), JsonObject.class);
		assertEquals("C", request.get("typ_wniosku").getAsString());
		JsonArray lines = new Gson().fromJson(p1.get("dane_pozycji"), JsonArray.class);
		assertEquals(1, lines.size());
		JsonObject line = lines.get(0).getAsJsonObject();
		assertEquals("200", line.get("nr_linii").getAsString());
		// ilo_ukr 3.0 equals only the J-OTHER invoice, not 3 + 10, so invoices of journal J1 are
		// left out. ilosc_odebrana 8.0 matches the 10 ordered less the 2 remaining in reception.
		assertEquals("3.0", line.get("ilo_ukr").getAsString());
		assertEquals("8.0", line.get("ilosc_odebrana").getAsString());
	}

	@Test
	public void theQueryFiltersByRequestNumberOrRequester() {
		// Matching ignores case: nowak finds P1 by its requester Anna Nowak, and p2 finds P2 by
		// its number.
		assertEquals(List.of("P1"), choose("nowak").stream().map(r -> r.get("numer_wniosku")).collect(Collectors.toList()));
		assertEquals(List.of("P2"), choose("p2").stream().map(r -> r.get("numer_wniosku")).collect(Collectors.toList()));
	}
}
