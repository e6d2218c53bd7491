/*
 * The activity variable rok_budzetu of a-example is stored first, as the release case in
 * BudgetToolAgentsTest does before calling AOdblokowanie. The steps then use that class's reserve
 * and consume helpers, and finally list the comments recorded for process "example".
 */
package com.valdador.client.processes.budget;

import com.valdador.pwfl.util.TestSupport;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Runs the budget tool agents as a budget process would, doing the container's and the engine's
 * part, and prints the budget status after each call.
 */
public class BudgetExample {

	public static void main(String[] args) throws Exception {
		TestSupport.start();
		PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();
		ActivityVariablePersistenceInterface year = pmgr.createActivityVariable();
		year.setActivityId("a-example");
		year.setDefinitionId("rok_budzetu");
		year.setValue("2026");
		pmgr.persist(year, true, null);

		// The two CK-100 rows merge, so CK-100 ends with 150 reserved and CK-200 with 30.
		BudgetToolAgentsTest.reserve("example", "2026", "CK-100;CK-100;CK-200", "100;50;30");
		print("reserved 100 and 50 on CK-100, 30 on CK-200");
		// Consuming 40 moves that amount from reserved to consumed on CK-100.
		BudgetToolAgentsTest.consume("example", "2026", "CK-100", "40");
		print("consumed 40 on CK-100");
		AOdblokowanie.execute(new AppParameter("example"), new AppParameter("a-example"));
		print("released the reservation");
		System.out.println("comments: " + BudgetToolAgentsTest.comments("example"));
		// System.exit ends the run rather than waiting for any other threads left running.
		System.exit(0);
	}

	private static void print(String step) {
		System.out.println(step + ":");
		TestSupport.jdbc.queryForList("select ck, zarezerwowane, skonsumowane from pm_client_budget_status where rok = '2026' order by ck")
				.forEach(row -> System.out.println("  " + row));
	}
}
