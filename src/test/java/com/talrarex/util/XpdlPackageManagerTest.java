/*
 * Exercises the package manager against the two versions of package "pkg" that TestSupport.start
 * loads, and against process rows inserted with TestSupport.process. Lookups by process definition
 * id give version 2, while lookups by process instance id give the version that the instance was
 * registered with. Loading a non-XPDL file raises PackageInvalid. A package without a process
 * raises the validation exception and leaves version 2 current. The last case stores an activity
 * variable through the engine's persistence manager and reads it back as the activity context,
 * along with the activity's extended attributes.
 */
package com.talrarex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valdador.pwfl.util.TestSupport;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.xpdl.elements.Package;
import org.junit.BeforeClass;
import org.junit.Test;

public class XpdlPackageManagerTest {

	/**
	 * getInstance is the same accessor that TestSupport uses to load the packages, so these
	 * lookups see those two versions.
	 */
	private final XpdlPackageManager manager = XpdlPackageManager.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
	}

	@Test
	public void versionsAreReadBackByIdDefinitionAndProcess() {
		Package v1 = manager.getPackage("pkg", "1");
		Package v2 = manager.getPackage("pkg", "2");
		// The two versions are told apart by act3, which exists in version 1 of proc and not in
		// version 2.
		assertNotNull(v1.getWorkflowProcess("proc").getActivity("act3"));
		assertNull(v2.getWorkflowProcess("proc").getActivity("act3"));
		assertEquals("pkg", manager.getPackageIdByProcessDefinitionId("proc"));
		assertEquals(v2, manager.getPackageByProcessDefinitionId("proc"));
		assertEquals(1, manager.getAllWorkflowProcessesForPackage(v1).size());
		// Instance xp1 is registered on version 1, so the process-id lookups must return v1 even
		// though the definition lookup above returned v2.
		TestSupport.process("xp1", "1");
		assertEquals(v1, manager.getPackageByProcessId("xp1"));
		assertEquals(v1, manager.getPackageByProcessId(null, "xp1"));
		assertEquals("proc", SharkFunctions.getProcessDefId("xp1"));
	}

	@Test(expected = PackageInvalid.class)
	public void aFileThatIsNotXpdlIsInvalid() throws Exception {
		manager.loadPackage(TestSupport.xpdl("not_xpdl.txt"));
	}

	@Test
	public void aPackageWithNoProcessCannotBeUsed() throws Exception {
		try {
			manager.loadPackage(TestSupport.xpdl("no_process.xpdl"));
			fail();
		} catch (XpdlPackageValidationException e) {
			// The failed load must leave earlier state alone: proc still maps to pkg, and the
			// engine still reports version 2 as current.
			assertEquals("pkg", manager.getPackageIdByProcessDefinitionId("proc"));
			assertEquals("2", Shark.getInstance().getAdminInterface().getPackageAdministration().getCurrentPackageVersion("pkg"));
		}
	}

	@Test
	public void activityContextAndExtendedAttributesAfterTheEnginesPart() throws Exception {
		// Registers instance xp2 on version 2 with activity xa2 of definition act1, then stores
		// the variable status directly, as the engine would.
		TestSupport.process("xp2", "2", "xa2", "act1");
		PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();
		ActivityVariablePersistenceInterface variable = pmgr.createActivityVariable();
		variable.setActivityId("xa2");
		variable.setDefinitionId("status");
		variable.setValue("NEW");
		pmgr.persist(variable, true, null);

		Map<String, Object> context = SharkFunctions.getActivityContext("xp2", "xa2");
		// The context holds only the one variable stored above, keyed by its definition id.
		assertEquals(Map.of("status", "NEW"), context);
		// act1 carries three extended attributes. The GENERATE_PDF_BUTTON one comes before the
		// VariableToProcess_UPDATE pair.
		String[][] attributes = Shark.getInstance().getAdminInterface().getAdminMisc().getActivitiesExtendedAttributeNameValuePairs("xp2", "xa2");
		assertEquals(3, attributes.length);
		assertArrayEquals(new String[] { "VariableToProcess_UPDATE", "status" }, attributes[2]);
		assertEquals("GENERATE_PDF_BUTTON", attributes[1][0]);
	}
}
