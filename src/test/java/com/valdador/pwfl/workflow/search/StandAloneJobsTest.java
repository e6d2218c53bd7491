/*
 * Covers ActivitySearchQuery holding its user and search variables, SectionHolder keeping sections
 * per logged-in user, and ExternalDBIntegration opening connections described in external_db_conf.
 * logIn binds a mock request carrying a remote user to the current thread, and SectionHolder tells
 * users apart by that request.
 */
package com.valdador.pwfl.workflow.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.client.utils.ExternalDBIntegration;
import com.valdador.plugin.framework.web.support.Section;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.TestSupport;
import com.valdador.pwfl.web.ui.section.SectionHolder;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class StandAloneJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.start();
	}

	@Test
	public void activitySearchQueryKeepsWhatItWasGiven() {
		AdvanceVariableForm[] variables = { new AdvanceVariableForm() };
		ActivitySearchQuery query = new ActivitySearchQuery("jan", variables);
		assertEquals("jan", query.getUser());
		assertArrayEquals(variables, query.getSearchVariables());
	}

	private static void logIn(String user) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteUser(user);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@Test
	public void sectionsAreKeptPerUserAndReadOnce() {
		// Both users save a section named form, and each reads back only their own.
		SectionHolder holder = SpringContext.getBean(SectionHolder.class);
		Section janSection = new Section("form");
		Section annaSection = new Section("form");
		logIn("jan");
		holder.save(janSection);
		logIn("anna");
		holder.save(annaSection);
		assertEquals(annaSection, holder.get("form"));
		// A second get of the same name returns null, so reading a section removes it.
		assertNull(holder.get("form"));
		logIn("jan");
		assertEquals(janSection, holder.get("form"));
		// The request is unbound so later cases on this thread start with no user.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void externalDatabaseConnectionByName() throws Exception {
		// Registers the name erp for a separate H2 in-memory database with an empty password.
		TestSupport.jdbc.update("insert into external_db_conf (name, driver, url, login, password) values (?, ?, ?, ?, ?)",
				"erp", "org.h2.Driver", "jdbc:h2:mem:erp", "sa", "");
		ExternalDBIntegration integration = new ExternalDBIntegration();
		try (Connection con = integration.GetExternalDBConnection("erp")) {
			// The query only proves the connection is live. try-with-resources closes it
			// afterwards.
			ResultSet rs = con.createStatement().executeQuery("select 41 + 1");
			rs.next();
			assertEquals(42, rs.getInt(1));
		}
		// A name with no row in external_db_conf yields null rather than an exception.
		assertNull(integration.GetExternalDBConnection("unknown"));
	}
}
