/*
 * Drives the reservation, consumption and release tool agents with AppParameter arguments laid out
 * the way a budget process form would pass them. Results are checked in pm_client_budget_status
 * and in the comments that the agents write to pm_comments. Each case uses its own year, so status
 * rows from different cases stay apart. The cases cover merging rows of one key, replacing a
 * process's earlier reservation, sums of zero or less, a failing statement reported as a comment,
 * consumption and release.
 */
package com.valdador.client.processes.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valdador.pwfl.util.TestSupport;

import java.util.List;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.junit.BeforeClass;
import org.junit.Test;

public class BudgetToolAgentsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
	}

	/** Calls the reservation as a budget process would: one row of the form table for each amount. */
	static void reserve(String processId, String rok, String ck, String kwota) throws Exception {
		// split with limit -1 keeps trailing empty entries, so "10;-10;" counts as three rows.
		// Each constant column is repeated that many times, so every semicolon list has as many
		// entries as kwota.
		int rows = kwota.split(";", -1).length;
		AZarezerwowanie.execute(p(processId), p("a-" + processId), p(rok), p("CER"), p("MER"), p(ck), p(repeat("RL", rows)),
				p(repeat("PR", rows)), p(repeat("U", rows)), p(repeat("RG", rows)), p(kwota));
	}

	static void consume(String processId, String rok, String ck, String kwota) throws Exception {
		int rows = kwota.split(";", -1).length;
		// Unlike reserve, consume also repeats the year, CER and MER once per row.
		ASkonsumowanie.execute(p(processId), p("a-" + processId), p(repeat(rok, rows)), p(repeat("CER", rows)),
				p(repeat("MER", rows)), p(ck), p(repeat("RL", rows)), p(repeat("PR", rows)), p(repeat("U", rows)),
				p(repeat("RG", rows)), p(kwota));
	}

	private static AppParameter p(String value) {
		return new AppParameter(value);
	}

	private static String repeat(String value, int times) {
		// Joins copies with semicolons, so repeat("RL", 3) gives RL;RL;RL.
		return String.join(";", java.util.Collections.nCopies(times, value));
	}

	static List<Double> status(String rok, String ck, String column) {
		// Returns one value per matching row, so an empty list means no status row exists for that
		// year and ck.
		return TestSupport.jdbc.queryForList("select " + column + " from pm_client_budget_status where rok = ? and ck = ?", Double.class, rok, ck);
	}

	static List<String> comments(String processId) {
		return TestSupport.jdbc.queryForList("select comment_text from pm_comments where process_id = ?", String.class, processId);
	}

	@Test
	public void reservationMergesRowsOfOneKey() throws Exception {
		// The three rows give CK1 100 + 50 = 150 and CK2 30, and pm_client_budget_process keeps
		// two rows for bp1.
		reserve("bp1", "2031", "CK1;CK1;CK2", "100;50;30");
		assertEquals(List.of(150.0), status("2031", "CK1", "zarezerwowane"));
		assertEquals(List.of(30.0), status("2031", "CK2", "zarezerwowane"));
		assertEquals(Integer.valueOf(2), TestSupport.jdbc.queryForObject("select count(*) from pm_client_budget_process where processId = 'bp1'", Integer.class));
	}

	@Test
	public void reservingAgainReplacesTheEarlierReservation() throws Exception {
		// bp2 reserves 100 and bp3 10. bp2's second reservation of 40 replaces its 100, giving 40
		// + 10 = 50.
		reserve("bp2", "2032", "CK1", "100");
		reserve("bp3", "2032", "CK1", "10");
		reserve("bp2", "2032", "CK1", "40");
		assertEquals(List.of(50.0), status("2032", "CK1", "zarezerwowane"));
		// A non-numeric amount throws NumberFormatException and leaves the total at 50.
		assertThrows(NumberFormatException.class, () -> reserve("bp2", "2032", "CK1", "forty"));
		assertEquals(List.of(50.0), status("2032", "CK1", "zarezerwowane"));
	}

	@Test
	public void sumsOfZeroOrLessAndEmptyAmountsReserveNothing() throws Exception {
		// CK1 sums to 10 - 10 = 0 and CK2's only amount is empty, so no status row is created for
		// either key, and one form-error comment is written.
		reserve("bp4", "2033", "CK1;CK1;CK2", "10;-10;");
		assertEquals(List.of(), status("2033", "CK1", "zarezerwowane"));
		assertEquals(List.of(), status("2033", "CK2", "zarezerwowane"));
		assertEquals(List.of("Błąd formularza: nie podano kwoty do zarezerwowania w budżecie na rok 2033"), comments("bp4"));
	}

	@Test
	public void aFailingStatementRecordsACommentInsteadOfThrowing() throws Exception {
		// A year too long for its column makes the statement fail. The agent catches the failure
		// and writes the database-error comment instead of throwing.
		reserve("bp5", "year-too-long-for-its-column", "CK1", "10");
		assertEquals(List.of("Błąd podczas wykonywania zapytania do bazy - Nie zaktualizowano pozycji w budżecie"), comments("bp5"));
	}

	@Test
	public void consumptionMovesTheAmountFromReservedToConsumed() throws Exception {
		reserve("bp6", "2034", "CK1", "100");
		// Reserving 100 and consuming 30 leaves 70 reserved and 30 consumed.
		consume("bp6", "2034", "CK1", "30");
		assertEquals(List.of(70.0), status("2034", "CK1", "zarezerwowane"));
		assertEquals(List.of(30.0), status("2034", "CK1", "skonsumowane"));
		// Unlike reservation, a non-numeric consumption amount is not thrown, and it changes
		// neither column.
		consume("bp6", "2034", "CK1", "thirty");
		assertEquals(List.of(70.0), status("2034", "CK1", "zarezerwowane"));
		assertEquals(List.of(30.0), status("2034", "CK1", "skonsumowane"));
	}

	@Test
	public void releaseReversesTheReservationAndNamesTheYear() throws Exception {
		reserve("bp7", "2035", "CK1", "100");
		PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();
		// rok_budzetu of a-bp7 is stored as the engine would. After the release, the CK1 row stays
		// with 0 reserved, and the comment carries 2035.
		ActivityVariablePersistenceInterface year = pmgr.createActivityVariable();
		year.setActivityId("a-bp7");
		year.setDefinitionId("rok_budzetu");
		year.setValue("2035");
		pmgr.persist(year, true, null);
		assertTrue(AOdblokowanie.execute(new AppParameter("bp7"), new AppParameter("a-bp7")));
		assertEquals(List.of(0.0), status("2035", "CK1", "zarezerwowane"));
		assertEquals(List.of("Odrzucono wniosek rezerwacji w budżecie na rok 2035"), comments("bp7"));
	}
}
