/*
 * Immutable holder of one external database's driver, url, login and password, set once by the
 * constructor and read back only through the getters.
 */
package com.talrarex.CUF.database.externalDBConf;

/**
 * One configured external database.
 */
public class ExternalDBConf {

	private final String driver;
	private final String url;
	private final String login;
	private final String password;

	/**
	 * The values are stored as given, with no check for null or empty text.
	 */
	public ExternalDBConf(String driver, String url, String login, String password) {
		this.driver = driver;
		this.url = url;
		this.login = login;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
