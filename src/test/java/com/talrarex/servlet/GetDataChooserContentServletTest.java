/*
 * Drives GetDataChooserContentServlet with mock GET requests and checks the JSON store it writes.
 * A chooser is named either by sClassFullName or, through the evaluator, by componentId with
 * parameters and a form context. EchoDataChooser reflects what reaches it, so the tests can check
 * how criteria, filters, query text, custom keys, sort and component parameters are passed on.
 */
package com.talrarex.servlet;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdador.pwfl.util.TestSupport;

import java.text.SimpleDateFormat;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class GetDataChooserContentServletTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the shared test environment once for all tests here.
		TestSupport.start();
	}

	/**
	 * Sends a GET with a fixed activity, two element ids, a page of 0 and 10, and a chooser id,
	 * plus the given name/value pairs, which must come in pairs.
	 */
	public static JsonObject get(String... parameters) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/GetDataChooserContentServlet");
		request.addParameter("sActivityId", "dca1");
		request.addParameter("sChooserElementIds", "test0ID", "test1ID");
		request.addParameter("start", "0");
		request.addParameter("limit", "10");
		request.addParameter("sDataChooserId", "dc1");
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetDataChooserContentServlet().doGet(request, response);
		// Every response must be UTF-8 JSON before it is parsed.
		assertEquals("application/json;charset=UTF-8", response.getContentType());
		return new Gson().fromJson(response.getContentAsString(), JsonObject.class);
	}

	private static JsonObject firstRecord(JsonObject store) {
		return store.getAsJsonArray("records").get(0).getAsJsonObject();
	}

	@Test
	public void classModeWritesTheChoosersStore() throws Exception {
		JsonObject store = get("sClassFullName", "com.talrarex.servlet.TEST_dataChooser");
		// The total and the record count are checked separately and differ here: a total of 2 with
		// 30 records.
		assertEquals(2, store.get("total").getAsInt());
		assertEquals(30, store.getAsJsonArray("records").size());
		// With no sort sent, the reported sort field is test0ID, the first element id; the second
		// field is typed string.
		assertEquals("test0ID", store.getAsJsonObject("metaData").getAsJsonObject("sortInfo").get("field").getAsString());
		assertEquals("string", store.getAsJsonObject("metaData").getAsJsonArray("fields").get(1).getAsJsonObject().get("type").getAsString());
	}

	@Test
	public void componentModeRunsTheChooserThroughTheEvaluator() throws Exception {
		// Empty parameters and context still give the same total and record count as class mode.
		JsonObject store = get("componentId", "com.talrarex.servlet.TEST_dataChooser", "sProcessId", "dcp1",
				"parameters", "{}", "context", "{}");
		assertEquals(2, store.get("total").getAsInt());
		assertEquals(30, store.getAsJsonArray("records").size());
	}

	@Test
	public void criteriaFiltersQueryAndDecodedCustomKeysReachTheChooser() throws Exception {
		// Real criteria ids and values pair up, filter[0] adds status, and the custom key value
		// arrives percent-decoded.
		JsonObject row = firstRecord(get("sClassFullName", "com.talrarex.servlet.EchoDataChooser",
				"sCriteriaReal_Ids", "unit", "sCriteriaReal_Values", "DZ", "filter[0][field]", "status",
				"filter[0][data][value]", "open", "query", "abc", "rowIndexInTable", "3", "sCustomKeys_Keys", "key",
				"sCustomKeys_Values", "a%20b%C4%85", "sort", "unit", "dir", "DESC"));
		assertEquals("DZ", row.get("unit").getAsString());
		assertEquals("open", row.get("status").getAsString());
		assertEquals("abc", row.get(GetDataChooserContentServlet.S_QUERY_CRITERIA_KEY).getAsString());
		assertEquals("3", row.get(GetDataChooserContentServlet.ROW_INDEX_IN_TABLE).getAsString());
		assertEquals("a b\u0105", row.get("key").getAsString());
		// The sort and dir parameters reach the chooser as the order property and direction.
		assertEquals("0/10/unit/DESC", row.get("page").getAsString());
	}

	@Test
	public void componentParametersTakeConstantsAndTheFormsContext() throws Exception {
		// Stores an activity variable for dca1 directly, so p5 can read it from the stored
		// context.
		PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();
		ActivityVariablePersistenceInterface stored = pmgr.createActivityVariable();
		stored.setActivityId("dca1");
		stored.setDefinitionId("stored");
		stored.setValue("from the activity");
		pmgr.persist(stored, true, null);
		String parameters = "{\"p1\": {\"type\": \"variable\", \"value\": \"amount\"},"
				+ " \"p2\": {\"type\": \"variable\", \"value\": \"when\"}, \"p3\": {\"type\": \"variable\", \"value\": \"tags\"},"
				+ " \"p4\": {\"type\": \"constant\", \"value\": \"X\"}, \"p5\": {\"type\": \"variable\", \"value\": \"stored\"}}";
		// Context values carry type ids from Types: float, datetime and string[].
		String context = "{\"amount\": {\"type\": \"float\", \"value\": 3}, \"when\": {\"type\": \"datetime\", \"value\": \"2026-01-02 03:04:05\"},"
				+ " \"tags\": {\"type\": \"string[]\", \"value\": [\"a\", \"b\"]}}";
		JsonObject row = firstRecord(get("componentId", "com.talrarex.servlet.EchoDataChooser", "sProcessId", "dcp1",
				"parameters", parameters, "context", context, "query", "abc"));
		// The integer 3 typed float becomes a Double, so the criterion reads "3.0".
		assertEquals("3.0", row.get("p1").getAsString());
		// A datetime becomes a Date, and the criterion holds its toString in the local time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05").toString(), row.get("p2").getAsString());
		// A string[] value is joined with ";" in the criterion.
		assertEquals("a;b", row.get("p3").getAsString());
		assertEquals("X", row.get("p4").getAsString());
		// p5 names a variable absent from the sent context, so its value comes from the stored
		// activity variable.
		assertEquals("from the activity", row.get("p5").getAsString());
		assertEquals("abc", row.get(GetDataChooserContentServlet.S_QUERY_CRITERIA_KEY).getAsString());
	}
}
