/*
 * Tests ActivityData against the test package, whose act1 answers to the name Approve and, like
 * act4, defines extended attributes, action buttons and button actions. The class setup makes jan,
 * but not ewa, a member of the role bound to participant clerk of proc. It also adds document
 * class 3 and template 7, and registers instance ad1 on version 2 with ad1a (act1) and ad1b
 * (act4). The cases cover attribute lookups filtered by user, button lists from a definition or a
 * live instance, actions applied to a context map through PerformAdditionalButtonAction, and
 * variable set values read from variables or the table.
 */
package com.talrarex.util.workflowData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talrarex.util.ActionButtons;
import com.valdador.pwfl.util.TestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActivityDataTest {

	private final ActivityData activityData = new ActivityData();

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
		// Role 1 is tied to participant clerk of pkg/proc. Only jan holds it, which is why the
		// per-user lookups below accept jan and reject ewa.
		TestSupport.jdbc.update("insert into roles (id, name) values (1, 'Clerks')");
		TestSupport.jdbc.update("insert into participant_roles (package_id, process_def_id, participant_id, role_id) values ('pkg', 'proc', 'clerk', 1)");
		TestSupport.jdbc.update("insert into users (user_name, first_name, last_name) values ('jan', 'Jan', 'Kowalski'), ('ewa', 'Ewa', 'Nowak')");
		TestSupport.jdbc.update("insert into user_roles (user_name, role_id) values ('jan', 1)");
		TestSupport.jdbc.update("insert into doc_classes (id, name) values (3, 'Invoice')");
		TestSupport.jdbc.update("insert into document_templates (id, name) values (7, 'InvoiceTpl')");
		TestSupport.process("ad1", "2", "ad1a", "act1", "ad1b", "act4");
	}

	@Test
	public void extendedAttributesForUsersOfThePerformerRole() {
		// Without a user, the attributes come back unfiltered. With a user, ewa gets null, while
		// admin passes even though admin was never added to user_roles.
		assertEquals(3, activityData.GetActivityExtendedAttributesByActivityDefId("proc", "act1").size());
		assertNotNull(activityData.GetActivityExtendedAttributesByActivityDefId("proc", "act1", "jan"));
		assertNotNull(activityData.GetActivityExtendedAttributesByActivityDefId("proc", "act1", "admin"));
		assertNull(activityData.GetActivityExtendedAttributesByActivityDefId("proc", "act1", "ewa"));
		assertEquals(3, activityData.GetActivityExtendedAttributesByActivityName("proc", "Approve", "jan").size());
		assertNull(activityData.GetActivityExtendedAttributesByActivityName("proc", "Approve", "ewa"));
		assertNull(activityData.GetActivityExtendedAttributesByActivityName("proc", "Archive"));
	}

	@Test
	public void actionButtonsOfTheDefinitionAndOfAnInstance() {
		// Definition act1 yields two buttons in order: an accept button with action approve, then
		// a PDF button whose template and document class names match the rows 7 and 3 inserted in
		// start.
		List<ActionButtons> buttons = activityData.GetActivityAdditionalButtonsByActivityDefId("proc", "act1");
		assertEquals(2, buttons.size());
		assertEquals("acceptButton", buttons.get(0).getType());
		assertEquals("approve", buttons.get(0).getActionName());
		ActionButtons pdf = buttons.get(1);
		assertEquals("generatePdf", pdf.getType());
		assertEquals("pdf", pdf.getActionName());
		assertEquals("Print", pdf.getButtonName());
		assertEquals("validate", pdf.getCheckForm());
		assertEquals("InvoiceTpl", pdf.getTemplate());
		assertEquals("Invoice", pdf.getDocClass());
		assertEquals("3", pdf.getDocClassId());
		assertEquals("7", pdf.getTemplateId());
		assertEquals("ALL", pdf.getDestination());

		// Looking a button up by activity name fills in its activity and process definition ids.
		ActionButtons named = activityData.GetActivityAdditionalButtonsByActivityName("proc", "Approve").get(1);
		assertEquals("act1", named.getActivityId());
		assertEquals("proc", named.getProcessDefId());

		// For a live instance, the PDF button's action name becomes a query string of process,
		// activity, document class and template ids. After the template row is renamed so that
		// InvoiceTpl matches nothing, the plain action name pdf is kept.
		assertEquals("processId=ad1&activityId=ad1a&docclassId=3&templateId=7",
				activityData.GetActivityAdditionalButtonsByActivityId("ad1", "ad1a").get(1).getActionName());
		TestSupport.jdbc.update("update document_templates set name = 'Other' where id = 7");
		try {
			assertEquals("pdf", activityData.GetActivityAdditionalButtonsByActivityId("ad1", "ad1a").get(1).getActionName());
		} finally {
			// The rename is undone in finally so later cases still find InvoiceTpl.
			TestSupport.jdbc.update("update document_templates set name = 'InvoiceTpl' where id = 7");
		}
	}

	/**
	 * Runs an action on instance ad1 as jan, starting from status NEW and the given amount. The
	 * returned map shows which assignments took place.
	 */
	private Map<String, Object> press(String activityId, String action, Object amount) {
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("amount", amount);
		context.put("status", "NEW");
		return activityData.PerformAdditionalButtonAction("ad1", activityId, "jan", action, context);
	}

	@Test
	public void aButtonActionAssignsWhereItsConditionHolds() {
		// With 150.0 the approve action sets status to OK, note to the user name and amount to
		// 42.5.
		Map<String, Object> context = press("ad1a", "approve", 150.0);
		assertEquals("OK", context.get("status"));
		assertEquals("jan", context.get("note"));
		assertEquals(42.5, context.get("amount"));

		// With 50.0, status and note stay untouched, yet the upper-case APPROVE still sets amount
		// to 42.5.
		context = press("ad1a", "APPROVE", 50.0);
		assertEquals("NEW", context.get("status"));
		assertFalse(context.containsKey("note"));
		assertEquals(42.5, context.get("amount"));

		// An unrelated action name leaves status at NEW, even with the amount that made approve
		// change it.
		assertEquals("NEW", press("ad1a", "other", 150.0).get("status"));
	}

	@Test
	public void numericEqualityAndInequalityConditions() {
		// For check on act4, the Integer 100 compares equal, so status becomes EQ and note is not
		// set. full takes jan's first and last name, copy already sees the new status EQ, and
		// cleared becomes an empty string.
		Map<String, Object> context = press("ad1b", "check", 100);
		assertEquals("EQ", context.get("status"));
		assertFalse(context.containsKey("note"));
		assertEquals("Jan Kowalski", context.get("full"));
		assertEquals("EQ", context.get("copy"));
		assertEquals("", context.get("cleared"));

		// With 150.0 the equality fails, so status stays NEW and the inequality branch sets note
		// to NE.
		context = press("ad1b", "check", 150.0);
		assertEquals("NEW", context.get("status"));
		assertEquals("NE", context.get("note"));
	}

	@Test
	public void variableSetValuesFromTheTemporaryTableWinOverTheContext() throws Exception {
		PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();
		// Stores colA = "1;2" and colB = "x" as variables of activity vs1a, as the engine would.
		for (String[] variable : new String[][] { { "colA", "1;2" }, { "colB", "x" } }) {
			ActivityVariablePersistenceInterface v = pmgr.createActivityVariable();
			v.setActivityId("vs1a");
			v.setDefinitionId(variable[0]);
			v.setValue(variable[1]);
			pmgr.persist(v, true, null);
		}
		String[] columns = { "colA", "colB" };
		// With the trailing true flag, values come from the variables alone and no row is written.
		// colB's single value x comes back as x plus an empty entry, matching colA's two entries.
		Map<String, String[]> local = ActivityData.getVariableSetValues("vs1", "vs1a", columns, true);
		assertArrayEquals(new String[] { "x", "" }, local.get("colB"));
		assertEquals(0, TestSupport.jdbc.queryForObject("select count(*) from variable_set_values where activity_id = 'vs1a'", Integer.class).intValue());

		// Without the flag, the values are also written to variable_set_values, with colB stored
		// as "x;".
		Map<String, String[]> values = ActivityData.getVariableSetValues("vs1", "vs1a", columns);
		assertArrayEquals(new String[] { "1", "2" }, values.get("colA"));
		assertEquals("x;", TestSupport.jdbc.queryForObject("select variable_value from variable_set_values where activity_id = 'vs1a' and variable_id = 'colB'", String.class));

		// Once the stored row is changed to 9, the next read returns 9 rather than the variable's
		// "1;2".
		TestSupport.jdbc.update("update variable_set_values set variable_value = '9' where activity_id = 'vs1a' and variable_id = 'colA'");
		assertArrayEquals(new String[] { "9" }, ActivityData.getVariableSetValues("vs1", "vs1a", columns).get("colA"));
	}
}
