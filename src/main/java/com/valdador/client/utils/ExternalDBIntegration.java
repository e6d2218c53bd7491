/*
 * Opens a JDBC connection from a named external database configuration by loading its driver class
 * and connecting with its URL and credentials.
 */
package com.valdador.client.utils;

import com.talrarex.CUF.database.externalDBConf.ExternalDBConf;
import com.talrarex.CUF.database.externalDBConf.ExternalDBConfManager;
import com.talrarex.CUF.util.form.querydatachooser.QueryDataChooser;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class ExternalDBIntegration implements QueryDataChooser {

	public static Logger log = Logger.getLogger(ExternalDBIntegration.class);

	public Connection GetExternalDBConnection(String externalDBConfName) {
		Connection con = null;
		try {
			// Uses only the first configuration found; an empty result throws and ends up in the
			// catch below.
			ExternalDBConf dbConfs = (ExternalDBConf) ExternalDBConfManager.getExternalDBConfForName(externalDBConfName).get(0);
			Class.forName(dbConfs.getDriver());
			con = DriverManager.getConnection(dbConfs.getUrl(), dbConfs.getLogin(), dbConfs.getPassword());
			return con;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

}
