/*
 * Reserves budget amounts for a workflow process. execute reads semicolon-separated form lists and
 * merges rows that share the same ck, rep_line, projekt, unit and region. For each positive total
 * it writes a row to pm_client_budget_process and adds the total to zarezerwowane in
 * pm_client_budget_status. Before writing, deleteProcess undoes the process's earlier reservation:
 * it subtracts each stored amount from its status row and deletes that process row. Writes go
 * through wykonajZapytaniaZParametrami, which opens a connection from the JNDI data source, runs
 * its statements in order and records a failure as a workflow comment rather than throwing.
 * wykonajZapytania does the same for one plain SQL string.
 */
package com.valdador.client.processes.budget;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class AZarezerwowanie {
	private static Logger log = Logger.getLogger(AZarezerwowanie.class);
	/**
	 * Shared by execute and deleteProcess for every select against the two budget tables.
	 */
	public static SQLFinder finder = FinderFactory.getSQLFinder();
	/**
	 * Used to store the error messages shown on the process as comments, since database failures
	 * are not thrown to the caller.
	 */
	public static CommentService commentService = ServiceFactory.getCommentService();

	/**
	 * Each AppParameter value is cast to String, so a non-String value raises ClassCastException
	 * before anything is written. cer and mer are single values applied to every row, while ck,
	 * rep_line, projekt, unit, region and kwota are parallel lists.
	 */
	public static void execute (AppParameter processId, AppParameter activityId, AppParameter rok_budzetu,
		AppParameter Acer, AppParameter Amer, AppParameter Ack, AppParameter Arep_line, AppParameter Aprojekt, AppParameter Aunit, AppParameter Aregion, AppParameter Akwota)
		throws Exception {
		
		log.info("********************AZarezerwowanie");
		
		Boolean result = false;
		
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		String rok = (String) rok_budzetu.the_value;
		String cer = (String) Acer.the_value;
		String mer = (String) Amer.the_value;
		String Fck = (String) Ack.the_value;
		String Frep_line = (String) Arep_line.the_value;
		String Fprojekt = (String) Aprojekt.the_value;
		String Funit = (String) Aunit.the_value;
		String Fregion = (String) Aregion.the_value;
		String kwota = (String) Akwota.the_value;
		
		// This one comment object is reused for every empty-amount note in the loop, with the
		// timestamp fixed at creation.
		Comment comment = new Comment();
		
		comment.setActivityId(sActivityId);
		comment.setProcessId(sProcessId);
		
		comment.setTimestamp(new Date().getTime());
		comment.setUserId("admin");

		// The limit -1 keeps trailing empty entries, so "10;" gives two entries, and the empty
		// second amount is reported as a form error instead of being dropped.
		String [] t_ck = Fck.split(";", -1);
		String [] t_rep_line = Frep_line.split(";", -1);
		String [] t_projekt = Fprojekt.split(";", -1);
		String [] t_unit = Funit.split(";", -1);
		String [] t_region = Fregion.split(";", -1);
		
		String ck = "";
		String rep_line = "";
		String projekt = "";
		String unit = "";
		String region = "";
		
		String [] skwota = kwota.split(";", -1);
		// tablica and tKwotaForm are parallel: slot k holds one distinct key and its summed
		// amount. They are sized to the number of amounts, so slots past i stay null and 0.0.
		double[] tKwotaForm = new double [skwota.length];
		double dKwotaStatus = 0.00;
		double dKwotaStatusNowa = 0.00;
		SQLBuilder builderStatus = new SQLBuilder();
		String[][] tablica = new String[skwota.length][5];
		// Number of distinct keys stored so far, and the next free slot.
		int i = 0; 
		// Set when the current row was folded into an existing slot, so it is not appended again.
		boolean IsOK = false;
		
		for (int ii =0; ii < skwota.length; ii ++) {
			log.debug("skwota: " + skwota[ii]);
			// An empty amount records a form-error comment, and the row is skipped.
			if (skwota[ii].equals("")) {
				comment.setComment("Błąd formularza: nie podano kwoty do zarezerwowania w budżecie na rok " + rok);
				commentService.createComment(comment);
			}
			else {
				// A non-numeric amount throws NumberFormatException and aborts the whole method,
				// before deleteProcess is reached, so the previous reservation stays.
				double dKwotaForm = Double.parseDouble(skwota[ii]);
				log.debug("dKwotaForm: " + dKwotaForm);
				IsOK = false;
				
				// Each of the five lists must have at least as many entries as kwota, or an
				// ArrayIndexOutOfBoundsException ends the method.
				ck = t_ck[ii];
				rep_line = t_rep_line[ii];
				projekt = t_projekt[ii];
				unit = t_unit[ii];
				region = t_region[ii];
				
				if (i != 0) {
					// Unfilled slots are passed over by the null check on the ck column. Example:
					// amounts "100;50" with identical keys end as one slot holding 150.
					for (int t = 0; t < tablica.length; t++) {
						if (tablica[t][0] != null && tablica[t][0].equals(ck)) {
							if (tablica[t][1].equals(rep_line)) {
								if (tablica[t][2].equals(projekt)) {
									if (tablica[t][3].equals(unit)) {
										if (tablica[t][4].equals(region)) {
											log.debug("jest już taki wiersz - tKwotaForm[t]: " + tKwotaForm[t]);
											tKwotaForm[t] = tKwotaForm[t] + dKwotaForm;
											log.debug("jest już taki wiersz - dKwotaForm: " +tKwotaForm[t]);
											IsOK = true;
											break;
										}	
									}
								}
							}
						}
					}
					
					// No slot matched all five columns, so the row becomes a new key at slot i.
					if (!IsOK) {
					tablica[i][0] = ck;
					tablica[i][1] = rep_line;
					tablica[i][2] = projekt;
					tablica[i][3] = unit;
					tablica[i][4] = region;
					tKwotaForm[i] = dKwotaForm;
					log.debug ("IsOK == false dKwotaForm: " +tKwotaForm[i]);
						i++;
					}
				}
				else {
					// The first non-empty amount has nothing to match against and always takes
					// slot 0.
					tablica[i][0] = ck;
					tablica[i][1] = rep_line;
					tablica[i][2] = projekt;
					tablica[i][3] = unit;
					tablica[i][4] = region;
					tKwotaForm[i] = dKwotaForm;
					log.debug ("pierwszy wiersz tablicy dKwotaForm: " +tKwotaForm[i]);
					i++;
				}
			}
		}
		
		// Any reservation rows already stored for this process are removed once the form rows
		// have been read, and their amounts subtracted from the status totals, so a re-run
		// replaces the earlier reservation instead of adding it a second time. This step must
		// stay ahead of the loop below.
		result = deleteProcess(sProcessId, sActivityId);
		
		String QueryProcess = "";
		String QueryStatus = "";
		Object[] paramsProcess = null;
		Object[] paramsStatus = null;

		// Walks every slot, including unfilled ones. Their amount of 0.0 is stopped by the
		// positive check below.
		for (int j = 0; j < tablica.length; j++) {
			double dKwotaForm = tKwotaForm[j];
			dKwotaStatus = 0.00;
			dKwotaStatusNowa = 0.00;
			
			ck = tablica[j][0];
			rep_line = tablica[j][1];
			projekt = tablica[j][2];
			unit = tablica[j][3];
			region = tablica[j][4];
			
			log.debug("dKwotaForm: " + dKwotaForm);
			// Zero or negative totals write nothing. A key whose amounts were 50 and -50 sums to 0
			// and is skipped.
			if (dKwotaForm > 0) {
			// Zapis do tabeli pm_client_budget_process
				QueryProcess = "insert into pm_client_budget_process (processId, rok, ck, rep_line, projekt, unit, region, cer, mer, kwota) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				paramsProcess = new Object[] {sProcessId, rok, ck, rep_line, projekt, unit, region, cer, mer, dKwotaForm};
				log.debug("QueryProcess: " + QueryProcess);
			
			// Update w tabeli pm_client_budget_status
				builderStatus.setQuery("select * from pm_client_budget_status where rok=:textcol_rok and ck=:textcol_ck and rep_line=:textcol_rep_line and projekt=:textcol_projekt and unit=:textcol_unit and region=:textcol_region and cer=:textcol_cer and mer=:textcol_mer");
				builderStatus.setParameter("textcol_rok", rok);
				builderStatus.setParameter("textcol_ck", ck);
				builderStatus.setParameter("textcol_rep_line", rep_line);
				builderStatus.setParameter("textcol_projekt", projekt);
				builderStatus.setParameter("textcol_unit", unit);
				builderStatus.setParameter("textcol_region", region);
				builderStatus.setParameter("textcol_cer", cer);
				builderStatus.setParameter("textcol_mer", mer);
				builderStatus.addScalar("rok", StandardBasicTypes.STRING);
				builderStatus.addScalar("ck", StandardBasicTypes.STRING);
				builderStatus.addScalar("rep_line", StandardBasicTypes.STRING);
				builderStatus.addScalar("projekt", StandardBasicTypes.STRING);
				builderStatus.addScalar("unit", StandardBasicTypes.STRING);
				builderStatus.addScalar("region", StandardBasicTypes.STRING);
				builderStatus.addScalar("cer", StandardBasicTypes.STRING);
				builderStatus.addScalar("mer", StandardBasicTypes.STRING);
				builderStatus.addScalar("zarezerwowane", StandardBasicTypes.DOUBLE);
				
				// The status row is keyed by rok plus the five form columns plus cer and mer, so
				// the same key under another cer or mer is a separate status row.
				List<Map<String, Object>> dataStatus = finder.find(builderStatus);
				// If several rows match, the zarezerwowane of the last one returned is used.
				for (Map<String, Object> mapStatus : dataStatus) {
					dKwotaStatus = (double) mapStatus.get("zarezerwowane");
				}
				log.debug("ilość wierszy pm_client_budget_status:" + dataStatus.size());
				
				// With no status row yet, one is created with this total reserved and skonsumowane
				// set to 0.00.
				if (dataStatus.size() == 0) {
				//zapis do pm_client_budget_status - bo nie istnieje taki rek. w bazie
					QueryStatus = "insert into pm_client_budget_status (rok, ck, rep_line, projekt, unit, region, cer, mer, zarezerwowane, skonsumowane) values (?, ?, ?, ?, ?, ?, ?, ?, ?, 0.00)";
					paramsStatus = new Object[] {rok, ck, rep_line, projekt, unit, region, cer, mer, dKwotaForm};
						log.debug("QueryStatus: " + QueryStatus);
					}
				else {
				//update w pm_client_budget_status - bo istnieje taki odpowiedni wiersz w bazie
					dKwotaStatusNowa = dKwotaStatus + dKwotaForm;
					log.debug("dKwotaStatus: " + dKwotaStatus);
					log.debug("dKwotaForm: " + dKwotaForm);
					log.debug("dKwotaStatusNowa: " + dKwotaStatusNowa);
					// The stored reservation grows by the form total. For example, 300.0 already
					// reserved plus 150.0 gives 450.0.
					QueryStatus = "update pm_client_budget_status set zarezerwowane = ? where rok = ? and ck = ? and rep_line = ?"
						+ " and projekt = ? and unit = ? and region = ? and cer = ? and mer = ?";
					paramsStatus = new Object[] {dKwotaStatusNowa, rok, ck, rep_line, projekt, unit, region, cer, mer};
					log.debug("QueryStatus: " + QueryStatus); 
					}
						
					// Both writes for this key run on one connection, insert first. A failure is
					// logged and commented, and the loop continues with the next key.
					wykonajZapytaniaZParametrami (sProcessId, sActivityId, new String[] {QueryProcess, QueryStatus}, new Object[][] {paramsProcess, paramsStatus});
		}
	}
}
	
	/**
	 * Reverses every reservation stored for processId and returns the result of the last write
	 * pair. It returns false when the process has no stored rows. activityId is used only on error
	 * comments.
	 */
	public static Boolean deleteProcess (String processId, String activityId) throws Exception {
		Boolean result = false;
		String sProcessId = processId;
		String sActivityId = activityId;
		String rok = "";
		String ck = "";
		String rep_line = "";
		String projekt = "";
		String unit = "";
		String region = "";
		String cer = "";
		String mer = "";
		double dKwotaProcess = 0.00;
		double dKwotaStatus = 0.00;
		double dKwotaStatusNowa = 0.00;
		String QueryProcess = "";
		String QueryStatus = "";
		// builderProcess finds the process's rows. builderStatus is re-queried once per process
		// row to read that row's status total.
		SQLBuilder builderProcess = new SQLBuilder();
		SQLBuilder builderStatus = new SQLBuilder();

		// Info o zapisie w tabeli pm_client_budget_process
			builderProcess.setQuery("select * from pm_client_budget_process where processId=:textcol_processId");
			builderProcess.setParameter("textcol_processId", sProcessId);
			builderProcess.addScalar("rok", StandardBasicTypes.STRING);
			builderProcess.addScalar("ck", StandardBasicTypes.STRING);
			builderProcess.addScalar("rep_line", StandardBasicTypes.STRING);
			builderProcess.addScalar("projekt", StandardBasicTypes.STRING);
			builderProcess.addScalar("unit", StandardBasicTypes.STRING);
			builderProcess.addScalar("region", StandardBasicTypes.STRING);
			builderProcess.addScalar("cer", StandardBasicTypes.STRING);
			builderProcess.addScalar("mer", StandardBasicTypes.STRING);
			builderProcess.addScalar("kwota", StandardBasicTypes.DOUBLE);
		
			// Each stored process row is undone on its own, with its own status lookup and its own
			// pair of writes.
			List<Map<String, Object>> dataProcess = finder.find(builderProcess);
			log.debug("ilość wierszy pm_client_budget_process: " + dataProcess.size());
			for (Map<String, Object> mapProcess : dataProcess) {
				rok = (String) mapProcess.get("rok");
				ck = (String) mapProcess.get("ck");
				rep_line = (String) mapProcess.get("rep_line");
				projekt = (String) mapProcess.get("projekt");
				unit = (String) mapProcess.get("unit");
				region = (String) mapProcess.get("region");
				cer = (String) mapProcess.get("cer");
				mer = (String) mapProcess.get("mer");
				// kwota is read as a Double and unboxed, so a null amount raises
				// NullPointerException.
				dKwotaProcess = (double) mapProcess.get("kwota");
			
			// Info o zapisie w tabeli pm_client_budget_status
				builderStatus.setQuery("select * from pm_client_budget_status where rok=:textcol_rok and ck=:textcol_ck and rep_line=:textcol_rep_line and projekt=:textcol_projekt and unit=:textcol_unit and region=:textcol_region and cer=:textcol_cer and mer=:textcol_mer");
				builderStatus.setParameter("textcol_rok", rok);
				builderStatus.setParameter("textcol_ck", ck);
				builderStatus.setParameter("textcol_rep_line", rep_line);
				builderStatus.setParameter("textcol_projekt", projekt);
				builderStatus.setParameter("textcol_unit", unit);
				builderStatus.setParameter("textcol_region", region);
				builderStatus.setParameter("textcol_cer", cer);
				builderStatus.setParameter("textcol_mer", mer);
				builderStatus.addScalar("zarezerwowane", StandardBasicTypes.DOUBLE);

				List<Map<String, Object>> dataStatus = finder.find(builderStatus);
				log.debug("ilość wierszy pm_client_budget_status:" + dataStatus.size());
				// As in execute, the last matching status row supplies the current total.
				for (Map<String, Object> mapStatus : dataStatus) {
					dKwotaStatus = (double) mapStatus.get("zarezerwowane");
				}
				// For example, a status total of 450.0 minus a stored kwota of 150.0 leaves 300.0
				// reserved.
				dKwotaStatusNowa = dKwotaStatus - dKwotaProcess;
			
			// Usunięcie zapisu w tabeli pm_client_budget_process
				QueryProcess = "delete from pm_client_budget_process where processId = ? and rok = ? and ck = ?"
					+ " and rep_line = ? and projekt = ? and unit = ? and region = ? and cer = ?"
					+ " and mer = ? and kwota = ?";
				// The delete matches every column, kwota included, so only the row just read is
				// removed.
				Object[] paramsProcess = new Object[] {sProcessId, rok, ck, rep_line, projekt, unit, region, cer, mer, dKwotaProcess};
				log.debug("QueryProcess: " + QueryProcess);

			// Przeliczenie rezerwacji w tabeli pm_client_budget_status
				QueryStatus = "update pm_client_budget_status set zarezerwowane = ? where rok = ? and ck = ? and rep_line = ?"
					+ " and projekt = ? and unit = ? and region = ? and cer = ? and mer = ?";
				Object[] paramsStatus = new Object[] {dKwotaStatusNowa, rok, ck, rep_line, projekt, unit, region, cer, mer};
				log.debug("QueryStatus: " + QueryStatus); 
				
				// Only the outcome of the latest pair is kept, so an earlier failure can be masked
				// by a later success.
				result = wykonajZapytaniaZParametrami (sProcessId, sActivityId, new String[] {QueryProcess, QueryStatus}, new Object[][] {paramsProcess, paramsStatus});
		}		
	return result;
	}
	
	/**
	 * Runs one SQL string as given, with no parameters, and returns true only when executeUpdate
	 * completed.
	 */
	public static Boolean wykonajZapytania (String processId, String activityId, String Query) throws Exception {
		Boolean result = false;
		String sProcessId = processId;
		String sActivityId = activityId;
		String sQuery = Query;

		Comment comment = new Comment();

		comment.setActivityId(sActivityId);
		comment.setProcessId(sProcessId);
		comment.setTimestamp(new Date().getTime());
		comment.setUserId("admin");
		
		Connection connection = null;
		
		Statement stat = null;
		
		try {
		    InitialContext initialContext = new InitialContext();
		    // The connection comes from the container's JNDI data source under the name shown
		    // here. The same lookup is used by the parameterised variant.
		    DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
		    connection = dataSource.getConnection();
		    log.trace("połączenie OK");
		    result = true;
		} catch (Exception e) {
		    comment.setComment("Błąd podczas połączenia z bazą - Nie zaktualizowano pozycji w budżecie");
			commentService.createComment(comment);
			log.trace("połączenie BŁAD");
		    log.error(e.getMessage(), e);
		    result = false;
		}

		// If the lookup failed, connection is still null, so this call throws. The catch below
		// then writes a second error comment, and the method returns false.
		try {
		    stat = connection.createStatement();
		    stat.executeUpdate(sQuery);
		    log.debug("wykonanie OK");
			result = true;					
		} catch (Exception e) {				
			comment.setComment("Błąd podczas wykonywania zapytania do bazy - Nie zaktualizowano pozycji w budżecie");
			commentService.createComment(comment);
			log.debug("wykonanie BŁAD sQuery: " + sQuery);
			log.error(e.getMessage(), e);
			result = false;
		}
		// Closing errors are only logged and do not change the returned result.
		try {
			if (stat != null) stat.close();
			if (connection != null)	connection.close();						
		} catch (Exception e) {
			log.error("Błąd podczas zamykania Statement/Conection.");
		}
	return result;
	}

	/**
	 * Runs queries[q] with params[q] for each q, in array order, on one connection. params must
	 * have an entry for every query. Returns true only when all updates finish, and writes an
	 * error comment on failure.
	 */
	private static Boolean wykonajZapytaniaZParametrami (String processId, String activityId, String[] queries, Object[][] params) throws Exception {
		Boolean result = false;
		Comment comment = new Comment();
		comment.setActivityId(activityId);
		comment.setProcessId(processId);
		comment.setTimestamp(new Date().getTime());
		comment.setUserId("admin");

		Connection connection = null;
		PreparedStatement stat = null;
		// Holds the statement being run, so the error log names the query that failed.
		String sQuery = "";

		try {
		    InitialContext initialContext = new InitialContext();
		    DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
		    connection = dataSource.getConnection();
		    log.trace("połączenie OK");
		    result = true;
		} catch (Exception e) {
		    comment.setComment("Błąd podczas połączenia z bazą - Nie zaktualizowano pozycji w budżecie");
			commentService.createComment(comment);
			log.trace("połączenie BŁAD");
		    log.error(e.getMessage(), e);
		    result = false;
		}

		try {
			// Order matters to callers: in execute the process insert runs before the status
			// write, and in deleteProcess the delete runs before the status update.
			for (int q = 0; q < queries.length; q++) {
				sQuery = queries[q];
				stat = connection.prepareStatement(sQuery);
				// JDBC parameter indexes start at 1, hence p + 1.
				for (int p = 0; p < params[q].length; p++) {
					// Only Double and String are handled. Any other value fails the String cast,
					// is caught below, and stops the remaining queries.
					if (params[q][p] instanceof Double) {
						stat.setDouble(p + 1, (Double) params[q][p]);
					} else {
						stat.setString(p + 1, (String) params[q][p]);
					}
				}
				stat.executeUpdate();
				// Each statement is closed and cleared before the next one, so the final cleanup
				// closes only a statement left open by an exception.
				stat.close();
				stat = null;
			}
		    log.debug("wykonanie OK");
			result = true;
		} catch (Exception e) {
			// A failure partway leaves the earlier queries in this call already executed, since
			// none are undone here.
			comment.setComment("Błąd podczas wykonywania zapytania do bazy - Nie zaktualizowano pozycji w budżecie");
			commentService.createComment(comment);
			log.debug("wykonanie BŁAD sQuery: " + sQuery);
			log.error(e.getMessage(), e);
			result = false;
		}
		// A close failure is logged but does not change the result.
		try {
			if (stat != null) stat.close();
			if (connection != null)	connection.close();
		} catch (Exception e) {
			log.error("Błąd podczas zamykania Statement/Conection.");
		}
	return result;
	}

}
