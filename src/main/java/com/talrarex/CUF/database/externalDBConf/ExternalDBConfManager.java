/*
 * Reads the settings stored under one name from the program's database and turns each row into an
 * ExternalDBConf. It borrows a connection from DBManagement and closes it in every case.
 */
package com.talrarex.CUF.database.externalDBConf;

import com.talrarex.database.DBManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class ExternalDBConfManager {

	/**
	 * The configurations stored under the given name, in the order of their ids.
	 */
	public static ArrayList<ExternalDBConf> getExternalDBConfForName(String name) throws NamingException, SQLException {
		// A name with no rows gives an empty list, never null.
		ArrayList<ExternalDBConf> confs = new ArrayList<ExternalDBConf>();
		// The connection is opened before the try, so a lookup or connect failure propagates with
		// nothing to close. The finally closes it even when the query throws.
		Connection con = DBManagement.ConnectToDB();
		try (PreparedStatement st = con.prepareStatement(
				"select driver, url, login, password from external_db_conf where name = ? order by id")) {
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				confs.add(new ExternalDBConf(rs.getString("driver"), rs.getString("url"), rs.getString("login"), rs.getString("password")));
			}
		} finally {
			DBManagement.CloseConnection(con);
		}
		return confs;
	}
}
