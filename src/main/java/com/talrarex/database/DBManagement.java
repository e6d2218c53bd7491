/*
 * Opens and closes JDBC connections to the program's data source and runs small text queries on
 * it. Each query opens its own connection through ConnectToDB and closes it through
 * CloseConnection in a finally block, so no connection is shared between calls.
 * GetAllProcessTypes, getDocClassByName and getDocumentTemplateByName all go through
 * selectStrings, which reads the first column of every row as text. The date format constants are
 * the patterns that Tools uses to parse and fill in dates.
 */
package com.talrarex.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * JDBC access to the program's database, the data source that the container binds as
 * java:comp/env/PlusWorkflowResource.
 */
public class DBManagement {

	public static Logger log = Logger.getLogger(DBManagement.class);

	public static final String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm";
	public static final String CONST_DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";
	public static final String CONST_YEARFORMAT = "yyyy";
	public static final String CONST_YEARMONTHFORMAT = "yyyy-MM";

	public DBManagement() {
	}

	/**
	 * The data source is looked up in JNDI on every call and never cached. The caller owns the
	 * returned connection and must close it.
	 */
	public static Connection ConnectToDB() throws NamingException, SQLException {
		DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/PlusWorkflowResource");
		return dataSource.getConnection();
	}

	/**
	 * A null connection is ignored. A failure while closing is logged and swallowed, so callers
	 * can use this in finally blocks without hiding an earlier exception.
	 */
	public static void CloseConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * One entry for each process definition id that the engine's definitions name
	 * (package#version#processDefinitionId), each once.
	 */
	public ArrayList<ProcessTypesTable> GetAllProcessTypes() throws NamingException, SQLException {
		// The LinkedHashSet drops an id that several package versions repeat, while keeping the
		// order of the sorted names.
		Set<String> processDefIds = new LinkedHashSet<String>();
		for (String name : selectStrings("select name from processdefinitions order by name", null)) {
			// Each name must have at least three "#"-separated parts, or this throws
			// ArrayIndexOutOfBoundsException. For "pkg#2#leave_request" the kept part is
			// "leave_request".
			processDefIds.add(name.split("#")[2]);
		}
		ArrayList<ProcessTypesTable> processTypes = new ArrayList<ProcessTypesTable>();
		for (String processDefId : processDefIds) {
			processTypes.add(new ProcessTypesTable(processDefId));
		}
		return processTypes;
	}

	public DocClassTable getDocClassByName(String name) throws NamingException, SQLException {
		ArrayList<String> ids = selectStrings("select id from doc_classes where name = ?", name);
		// Only the first matching row is used, and a name with no match gives null.
		return ids.isEmpty() ? null : new DocClassTable(Long.valueOf(ids.get(0)));
	}

	public DocumentTemplateTable getDocumentTemplateByName(String name) throws NamingException, SQLException {
		ArrayList<String> ids = selectStrings("select id from document_templates where name = ?", name);
		return ids.isEmpty() ? null : new DocumentTemplateTable(Long.valueOf(ids.get(0)));
	}

	private static ArrayList<String> selectStrings(String query, String parameter) throws NamingException, SQLException {
		ArrayList<String> values = new ArrayList<String>();
		Connection con = ConnectToDB();
		try (PreparedStatement st = con.prepareStatement(query)) {
			// A null parameter means the query has no placeholder, so nothing is bound.
			if (parameter != null) {
				st.setString(1, parameter);
			}
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		} finally {
			CloseConnection(con);
		}
		return values;
	}
}
