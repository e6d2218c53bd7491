/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark;

import java.util.Properties;

import javax.sql.DataSource;

import org.enhydra.shark.api.client.wfservice.AdminInterface;

/**
 * The engine: the program configures it at start with its settings and its data source.
 */
public class Shark {

	private static final Shark instance = new Shark();

	private Properties properties = new Properties();
	private DataSource dataSource;
	private final AdminInterface adminInterface = new AdminInterface();

	public static Shark getInstance() {
		return instance;
	}

	public static void configure(Properties properties, DataSource dataSource) {
		instance.properties = properties;
		instance.dataSource = dataSource;
	}

	public Properties getProperties() {
		return properties;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public AdminInterface getAdminInterface() {
		return adminInterface;
	}
}
