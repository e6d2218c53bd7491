/*
 * Process step that moves amounts from reserved to consumed in pm_client_budget_status. Each
 * parameter is a ';'-separated list, and position i across all lists describes one budget line:
 * year, cer, mer, ck, reporting line, project, unit, region and amount. For each line the current
 * reserved and consumed totals are read through the shared SQLFinder, shifted by the amount, and
 * written back by an UPDATE run through AZarezerwowanie.wykonajZapytania with the process and
 * activity ids.
 */
package com.valdador.client.processes.budget;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class ASkonsumowanie {
	private static Logger log = Logger.getLogger(ASkonsumowanie.class);
	/**
	 * Shared by all calls and created once when the class is loaded.
	 */
	public static SQLFinder finder = FinderFactory.getSQLFinder();
	
	public static void execute(final AppParameter processId, final AppParameter activityId, 
			final AppParameter rok_budzetu,
			final AppParameter cer, 
			final AppParameter mer, 
			final AppParameter ck, 
			final AppParameter rep_line, 
			final AppParameter projekt, 
			final AppParameter unit, 
			final AppParameter region, 
			final AppParameter kwota) throws Exception 
	{
		log.info("********************ASkonsumowanie");
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		
		
		String Frok = (String) rok_budzetu.the_value;
		String Fcer = (String) cer.the_value;
		String Fmer = (String) mer.the_value;
		String Fck = (String) ck.the_value;
		String Frep_line = (String) rep_line.the_value;
		String Fprojekt = (String) projekt.the_value;
		String Funit = (String) unit.the_value;
		String Fregion = (String) region.the_value;
		String Fkwota = (String) kwota.the_value;
		
		// A limit of -1 keeps trailing empty fields, so "a;b;" yields three entries and positions
		// stay aligned across the lists.
		String[] t_rok = Frok.split(";", -1);
		String[] t_cer = Fcer.split(";", -1);
		String[] t_mer = Fmer.split(";", -1);
		String[] t_ck = Fck.split(";", -1);
		String[] t_rep_line = Frep_line.split(";", -1);
		String[] t_projekt = Fprojekt.split(";", -1);
		String[] t_unit = Funit.split(";", -1);
		String[] t_region = Fregion.split(";", -1);
		String[] skwota = Fkwota.split(";", -1);
		double tKwotaForm[] = new double[skwota.length];
		
		// An amount that does not parse becomes 0.0, e.g. "100.5;x" gives 100.5 and 0.0, so that
		// line is rewritten with unchanged totals.
		for (int i = 0; i < skwota.length; i++) {
			try {
				tKwotaForm[i] = Double.parseDouble(skwota[i]);
			} catch (Exception e) {
				log.error("Błąd kwota 0");
				tKwotaForm[i]=0.0;
			}
			
		}
		
		double dKwotaZarezerwowane=0;
		double dKwotaSkonsumowane=0;
		double dKwotaZarezerwowaneNowa=0;
		double dKwotaSkonsumowaneNowa=0;
		
		
		SQLBuilder builderStatus = new SQLBuilder();
		String QueryStatus="";
		
		// The amount list drives the loop, so every other list must have at least as many entries
		// or indexing throws.
		for (int i = 0; i < tKwotaForm.length; i++)
		{
			
			builderStatus.setQuery("select * from pm_client_budget_status where rok=:textcol_rok and ck=:textcol_ck and rep_line=:textcol_rep_line and projekt=:textcol_projekt and unit=:textcol_unit and region=:textcol_region and cer=:textcol_cer and mer=:textcol_mer");
			builderStatus.setParameter("textcol_rok", t_rok[i]);
			builderStatus.setParameter("textcol_ck", t_ck[i]);
			builderStatus.setParameter("textcol_rep_line", t_rep_line[i]);
			builderStatus.setParameter("textcol_projekt", t_projekt[i]);
			builderStatus.setParameter("textcol_unit", t_unit[i]);
			builderStatus.setParameter("textcol_region", t_region[i]);
			builderStatus.setParameter("textcol_cer", t_cer[i]);
			builderStatus.setParameter("textcol_mer", t_mer[i]);
			builderStatus.addScalar("zarezerwowane", StandardBasicTypes.DOUBLE);
			builderStatus.addScalar("skonsumowane", StandardBasicTypes.DOUBLE);
			
			final List<Map<String, Object>> dataStatus = finder.find(builderStatus);
			log.debug("ilość wierszy pm_client_budget_status:"+dataStatus.size());

			// If several rows match, the values of the last one are used.
			for (Map<String, Object> mapStatus : dataStatus)
			{
				dKwotaZarezerwowane=(Double) mapStatus.get("zarezerwowane");
				dKwotaSkonsumowane=(Double) mapStatus.get("skonsumowane");
				
			}
			
			// E.g. reserved 500, consumed 200, amount 150 gives reserved 350 and consumed 350.
			dKwotaZarezerwowaneNowa=dKwotaZarezerwowane-tKwotaForm[i];
			dKwotaSkonsumowaneNowa=dKwotaSkonsumowane+tKwotaForm[i];
			
			// The new totals are inserted as Java double text such as 350.0, while every key value
			// passes through escapeSql.
			QueryStatus="update pm_client_budget_status set zarezerwowane = "+dKwotaZarezerwowaneNowa+" ,skonsumowane  = "+dKwotaSkonsumowaneNowa+" where rok = '"+escapeSql(t_rok[i])+"' and ck = '"+escapeSql(t_ck[i])+"' and rep_line = '"+escapeSql(t_rep_line[i])+"' and projekt = '"+escapeSql(t_projekt[i])+"' and unit = '"+escapeSql(t_unit[i])+"' and region = '"+escapeSql(t_region[i])+"' and cer = '"+escapeSql(t_cer[i])+"' and mer = '"+escapeSql(t_mer[i])+"';";
			AZarezerwowanie.wykonajZapytania(sProcessId, sActivityId,QueryStatus);
		}
		
        
    }

	// podwaja apostrofy, aby wartosc nie wyszla poza literal SQL
	private static String escapeSql(String value) {
		// Null passes through unchanged; e.g. O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
}
