package com.valdador.pwfl.util;

import com.talrarex.util.XpdlPackageManager;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Does the container's part outside it: binds java:comp/env/PlusWorkflowResource to an H2
 * in-memory database and starts the program's context, once.
 */
@SuppressWarnings("deprecation")
public class TestSupport {

	public static JdbcTemplate jdbc;

	public static synchronized void start() throws Exception {
		// Several test classes call start. The context, database and packages are set up once per
		// JVM.
		if (jdbc != null) {
			return;
		}
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after the last connection
		// closes.
		dataSource.setURL("jdbc:h2:mem:pwfl;DB_CLOSE_DELAY=-1");
		dataSource.setUser("sa");
		// The name is bound before the context is created, so it already exists while the context
		// starts.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/PlusWorkflowResource", dataSource);
		new ClassPathXmlApplicationContext("applicationContext.xml");
		jdbc = new JdbcTemplate(dataSource);
		XpdlPackageManager.getInstance().loadPackage(xpdl("pkg_v1.xpdl"));
		XpdlPackageManager.getInstance().loadPackage(xpdl("pkg_v2.xpdl"));
		// Definition names follow package#version#process with oid equal to the version, which
		// process() stores as processdefinition.
		jdbc.update("insert into processdefinitions (oid, name) values (1, 'pkg#1#proc'), (2, 'pkg#2#proc')");
	}

	/** The url of a test XPDL file. */
	public static String xpdl(String name) {
		// A missing file makes getResource return null, so toString throws NullPointerException.
		return TestSupport.class.getResource("/xpdl/" + name).toString();
	}

	/** Does the engine's part for a process instance of the test package and its activities. */
	public static void process(String processId, String version, String... activityIdsAndDefIds) {
		String pdefName = "pkg#" + version + "#proc";
		// version must be numeric; it names the definition and is its oid.
		jdbc.update("insert into processes (id, pdefname, processdefinition) values (?, ?, ?)", processId, pdefName, Integer.valueOf(version));
		jdbc.update("insert into assignmentstable (activityprocessid, activityprocessdefname) values (?, ?)", processId, pdefName);
		// Arguments alternate activity id and definition id. An odd count throws after the earlier
		// pairs are inserted.
		for (int i = 0; i < activityIdsAndDefIds.length; i += 2) {
			jdbc.update("insert into activities (id, processid, pdefname, activitydefinitionid) values (?, ?, ?, ?)",
					activityIdsAndDefIds[i], processId, pdefName, activityIdsAndDefIds[i + 1]);
		}
	}
}
