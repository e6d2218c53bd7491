/*
 * Tests PackageTasks, which moves processes between versions of a process definition and loads and
 * closes package versions, by reading database rows and engine state afterwards. Definition names
 * take the form package#version#process, and assertOnVersion checks that a process, its activities
 * and its assignments all name one version. Each test uses its own process ids, so the tests can
 * share one database.
 */
package com.talrarex.system.scheduler.tasks.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.util.TestSupport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface;
import org.junit.BeforeClass;
import org.junit.Test;

public class PackageTasksTest {

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
		// Adds a definition row with oid 3, a target for moves to version 3.
		TestSupport.jdbc.update("insert into processdefinitions (oid, name) values (3, 'pkg#3#proc')");
	}

	private static String pdefName(String processId) {
		return TestSupport.jdbc.queryForObject("select pdefname from processes where id = ?", String.class, processId);
	}

	private static void assertOnVersion(int version, String processId) {
		String name = "pkg#" + version + "#proc";
		assertEquals(name, pdefName(processId));
		// The processdefinition column holds the version number itself.
		assertEquals(Integer.valueOf(version), TestSupport.jdbc.queryForObject("select processdefinition from processes where id = ?", Integer.class, processId));
		// Every activity and assignment must name the new definition, with none left on the old
		// one.
		assertEquals(List.of(name), TestSupport.jdbc.queryForList("select distinct pdefname from activities where processid = ?", String.class, processId));
		assertEquals(List.of(name), TestSupport.jdbc.queryForList("select activityprocessdefname from assignmentstable where activityprocessid = ?", String.class, processId));
	}

	@Test
	public void processesOfOneDefinitionMoveToTheTargetVersionWhenItHasADefinitionRow() {
		TestSupport.process("pt1", "1", "pt1a", "act1");
		// The move to 9 must leave the process on version 1; the move to 2 then succeeds.
		PackageTasks.updateAllDefProcessesForToVersion("pkg", "proc", 1, 9);
		assertOnVersion(1, "pt1");
		PackageTasks.updateAllDefProcessesForToVersion("pkg", "proc", 1, 2);
		assertOnVersion(2, "pt1");
	}

	@Test
	public void fromToMovesTheVersionsFromFromUpToTo() {
		TestSupport.process("pt2", "1", "pt2a", "act1");
		TestSupport.process("pt3", "2", "pt3a", "act1");
		// With from 2 and to 3, pt3 on version 2 moves to 3, while pt2 on version 1 stays.
		PackageTasks.updateAllDefProcessesFromToVersion("pkg", "proc", 2, 3);
		assertOnVersion(1, "pt2");
		assertOnVersion(3, "pt3");
	}

	@Test
	public void fromVersionMovesUpToTheCurrentVersion() {
		TestSupport.process("pt4", "1", "pt4a", "act1");
		// With only a from version, the process goes to the current version, which is 2 here.
		PackageTasks.updateAllDefProcessesFromVersion("pkg", "proc", 1);
		assertOnVersion(2, "pt4");
	}

	@Test
	public void everyProcessTypeMoves() {
		TestSupport.process("pt5", "1", "pt5a", "act1");
		// Without a process name, processes of any definition in the package move.
		PackageTasks.updateAllProcessesFromVersion("pkg", 1);
		assertOnVersion(2, "pt5");
		TestSupport.process("pt6", "1", "pt6a", "act1");
		PackageTasks.updateAllProcessesFromToVersion("pkg", 1, 2);
		assertOnVersion(2, "pt6");
	}

	@Test
	public void givenProcessesMoveWithTheVariablesThatTheTargetAdds() throws Exception {
		TestSupport.process("pt7", "1", "pt7a", "act1", "pt7b", "act2");
		TestSupport.process("pt8", "1", "pt8a", "act1", "pt8b", "act3");
		// pt7 moves to 2, while pt8, whose second activity is act3 rather than act2, stays on 1.
		PackageTasks.updateProcessesToVersion(Map.of("proc", List.of("pt7", "pt8")), 2);
		assertOnVersion(2, "pt7");
		assertOnVersion(1, "pt8");
		PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();
		List<ProcessVariablePersistenceInterface> added = pmgr.getProcessVariables("pt7", List.of("added"), null);
		// Version 2 adds the variable "added", created for the moved process with the value 5.
		assertEquals(5L, added.get(0).getValue());
		assertEquals(Map.of("added", 5L), SharkFunctions.getActivityContext("pt7", "pt7a"));
		// Only the first activity's context shows it; the second's stays empty.
		assertEquals(Map.of(), SharkFunctions.getActivityContext("pt7", "pt7b"));
		// The process that stayed gets no new variable.
		assertTrue(pmgr.getProcessVariables("pt8", List.of("added"), null).isEmpty());

		// A repeated move keeps the existing value instead of resetting it to 5.
		added.get(0).setValue(99L);
		PackageTasks.updateProcessesToVersion(Map.of("proc", List.of("pt7")), 2);
		assertEquals(99L, pmgr.getProcessVariables("pt7", List.of("added"), null).get(0).getValue());
	}

	@Test
	public void allProcessesOfAPackageVersionMove() throws Exception {
		TestSupport.process("pt9", "1", "pt9a", "act1");
		PackageTasks.updateAllProcessesToVersion("pkg", "1", 2);
		assertOnVersion(2, "pt9");
	}

	@Test
	public void closingTakesBothBoundsAndGoesOnPastAFailure() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Three loads of one file give three consecutive versions.
			XpdlPackageManager.getInstance().loadPackage(TestSupport.xpdl("closing.xpdl"));
		}
		int last = Integer.parseInt(Shark.getInstance().getAdminInterface().getPackageAdministration().getCurrentPackageVersion("closing"));
		// A process on the middle version keeps that version from closing.
		TestSupport.jdbc.update("insert into processes (id, pdefname) values ('pc1', ?)", "closing#" + (last - 1) + "#closingProc");
		// Closes last-2 through last inclusive and goes on past the failure on the middle version,
		// so both ends are removed.
		PackageTasks.closePackages("closing", last - 2, last);
		XpdlPackageManager manager = XpdlPackageManager.getInstance();
		assertNull(manager.getPackage("closing", String.valueOf(last - 2)));
		assertNotNull(manager.getPackage("closing", String.valueOf(last - 1)));
		assertNull(manager.getPackage("closing", String.valueOf(last)));
	}

	@Test
	public void loadingAPackageOpensItsNextVersion() {
		PackageAdministration pa = Shark.getInstance().getAdminInterface().getPackageAdministration();
		String before = pa.getCurrentPackageVersion("closing");
		PackageTasks.loadPackage(TestSupport.xpdl("closing.xpdl"));
		// The first load gives version 1, and each later one the current version plus one.
		assertEquals(before == null ? 1 : Integer.parseInt(before) + 1, Integer.parseInt(pa.getCurrentPackageVersion("closing")));
		// A file that is not XPDL must not throw out of loadPackage.
		PackageTasks.loadPackage(TestSupport.xpdl("not_xpdl.txt"));
	}

	@Test
	public void testQueryLogsItsTimeFiveSecondsLater() throws Exception {
		List<String> messages = new CopyOnWriteArrayList<String>();
		// Collects rendered messages in a thread-safe list, since they may be appended while the
		// test thread polls.
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Level level = PackageTasks.sysTaskLog.getLevel();
		PackageTasks.sysTaskLog.addAppender(appender);
		// DEBUG for the test; the level and the appender are restored after the wait.
		PackageTasks.sysTaskLog.setLevel(Level.DEBUG);
		long started = System.currentTimeMillis();
		PackageTasks.TestQuery();
		// Polls every 100 ms, for up to 15 seconds, for a message starting with "Time: 0 :".
		while (messages.stream().noneMatch(m -> m.startsWith("Time: 0 :")) && System.currentTimeMillis() - started < 15000) {
			Thread.sleep(100);
		}
		PackageTasks.sysTaskLog.removeAppender(appender);
		PackageTasks.sysTaskLog.setLevel(level);
		assertTrue(messages.stream().anyMatch(m -> m.startsWith("Time: 0 :")));
		// The message must not arrive before five seconds have passed since the call.
		assertTrue(System.currentTimeMillis() - started >= 5000);
	}
}
