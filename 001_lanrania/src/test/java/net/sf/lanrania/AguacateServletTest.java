/*
 * Drives the servlet end to end through Spring mock requests. One servlet instance and an item
 * table in the database named servlet serve the whole class. Each test sends requests through call
 * and reads JSON replies through json. The tests cover routing status codes and Allow headers,
 * validation and rule failures, create, read, update and delete with paging, and reloading of
 * definitions written into the configuration directory.
 */
package net.sf.lanrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.scheduler.InternalSchedulerCoupling;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;
import net.sf.lanrania.util.config.database.DatabaseCoupling;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class AguacateServletTest {

	/**
	 * Start of a configuration definition. Callers append the remaining members and the closing
	 * braces.
	 */
	private static final String SPECS = "{\"specs\": {\"kind\": \"configuration\", \"format\": \"1.0\"}, ";

	private static AguacateServlet servlet;

	@BeforeClass
	public static void init() throws Exception {
		servlet = new AguacateServlet();
		servlet.init(new MockServletConfig());
		try (Connection connection = DatabaseCoupling.getDatabaseBridge("servlet").getDataSource().getConnection()) {
			// The auto-increment id lets the crud test get ids back from PUT.
			connection.createStatement().execute("CREATE TABLE item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20), price DECIMAL(10,2))");
		}
	}

	@AfterClass
	public static void destroy() {
		servlet.destroy();
		// After destroy the internal scheduler refuses new tasks with IllegalStateException, which
		// shows the servlet shut it down.
		assertThrows(IllegalStateException.class, () -> InternalSchedulerCoupling.execute(() -> { }));
	}

	static MockHttpServletResponse call(final String method, final String path, final String body) {
		// The query string is split off and added as parameters pair by pair. A pair without "="
		// would throw ArrayIndexOutOfBoundsException.
		final String[] parts = path.split("\\?");
		final MockHttpServletRequest request = new MockHttpServletRequest(method, "/api" + parts[0]);
		request.setServletPath("/api");
		// The entity and id are read from the path info segments, so the path info is set
		// explicitly.
		request.setPathInfo(parts[0]);
		if (parts.length > 1) {
			for (String pair : parts[1].split("&")) {
				request.addParameter(pair.split("=")[0], pair.split("=")[1]);
			}
		}
		if (body != null) {
			request.setContentType("application/json");
			request.setContent(body.getBytes(StandardCharsets.UTF_8));
		}
		final MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	static Object json(final MockHttpServletResponse response) throws Exception {
		// Wrapping the reply as the value of v lets decodeMap, which only returns maps, read
		// arrays and scalars too.
		return CodecCoupling.jsonCodecBridge().decodeMap(new java.io.StringReader("{\"v\":" + response.getContentAsString() + "}")).get("v");
	}

	@Test
	public void routing() {
		// An unknown entity gives 404, and a method /types does not define gives 405. A PUT
		// without a body and a GET with one both give 406.
		assertEquals(404, call("GET", "/nothing", null).getStatus());
		assertEquals(405, call("GET", "/types", null).getStatus());
		assertEquals(406, call("PUT", "/types", null).getStatus());
		assertEquals(406, call("GET", "/item/1", "{}").getStatus());
		final MockHttpServletResponse options = call("OPTIONS", "/item", null);
		assertEquals(204, options.getStatus());
		// The expected Allow list is OPTIONS followed by the defined methods in alphabetical
		// order.
		assertEquals("OPTIONS, DELETE, GET, PATCH, POST, PUT", options.getHeader("Allow"));
		assertEquals("OPTIONS, PUT", call("OPTIONS", "/types/1", null).getHeader("Allow"));
	}

	@Test
	public void validationAndRules() throws Exception {
		// Each of the eleven fields gets a value that the types definition rejects, so validations
		// holds one entry per field.
		MockHttpServletResponse response = call("PUT", "/types", "{\"s\": \"x\", \"i\": \"10\", \"f\": \"a\", \"d\": \"1999-01-01\", \"dd\": \"2000-01-01+00:00\","
				+ " \"b\": \"yes\", \"t\": \"25\", \"dt\": \"2020-01-01\", \"st\": {\"x\": \"6\"}, \"a\": [\"1\", \"1\"], \"sa\": [{\"x\": \"no\"}]}");
		assertEquals(400, response.getStatus());
		Map<String, Object> body = (Map<String, Object>) json(response);
		assertEquals("VALIDATION", body.get("type"));
		final Map<String, Object> validations = (Map<String, Object>) body.get("validations");
		assertEquals(validations.toString(), 11, validations.size());

		response = call("PUT", "/types", "{\"s\": \"abc\"}");
		// With only s sent, the sole failure reported is for the missing i.
		assertEquals(((Map<String, Object>) ((Map<String, Object>) json(response)).get("validations")).keySet().toString(), "[i]");

		// These values pass field validation but break a rule between i and j, so the type is RULE
		// instead of VALIDATION.
		response = call("PUT", "/types", "{\"s\": \"abc\", \"i\": \"5\", \"j\": \"3\"}");
		assertEquals(400, response.getStatus());
		body = (Map<String, Object>) json(response);
		assertEquals("RULE", body.get("type"));
		assertEquals("[Not Less Than]", body.get("rules").toString());

		assertEquals(200, call("PUT", "/types", "{\"s\": \"abc\", \"i\": \"2\", \"j\": \"3\", \"b\": \"true\", \"a\": [\"1\", \"2\"]}").getStatus());
	}

	@Test
	public void crud() throws Exception {
		// PUT creates the row and returns it with its generated id.
		MockHttpServletResponse response = call("PUT", "/item", "{\"name\": \"pen\", \"price\": \"1.5\"}");
		assertEquals(200, response.getStatus());
		final Map<String, Object> created = (Map<String, Object>) json(response);
		assertEquals("pen", created.get("name"));
		final Object id = created.get("id");
		// A second row without a price, used to check paging.
		final Object id2 = ((Map<String, Object>) json(call("PUT", "/item", "{\"name\": \"ink\"}"))).get("id");

		// PATCH changes only the price and POST then changes the name; the GET below shows that
		// both changes were kept.
		assertEquals(200, call("PATCH", "/item/" + id, "{\"price\": \"2\"}").getStatus());
		assertEquals(200, call("POST", "/item/" + id, "{\"name\": \"red pen\"}").getStatus());
		// The decimal price comes back as the JSON number 2.0.
		final Map<String, Object> row = Map.of("id", id, "name", "red pen", "price", 2.0);
		assertEquals(row, json(call("GET", "/item/" + id, null)));
		// With size 1, page 0 holds the first row and page 1 the second.
		assertEquals(List.of(row), json(call("GET", "/item?size=1&page=0", null)));
		// The null price column is left out of the reply.
		assertEquals(List.of(Map.of("id", id2, "name", "ink")), json(call("GET", "/item?size=1&page=1", null)));

		assertEquals(200, call("DELETE", "/item/" + id, null).getStatus());
		// Reading a deleted id gives 404.
		assertEquals(404, call("GET", "/item/" + id, null).getStatus());
	}

	@Test
	public void definitionsFollowTheirDirectory() throws Exception {
		// The directory comes from a system property. A file written there defines the entity
		// named after it, here live.
		final File file = new File(System.getProperty("DIRECTORY_CONFIGURATION"), "live.json");
		Files.write(file.toPath(), (SPECS + "\"fields\": {\"a\": {\"type\": \"BOOLEAN\", \"input\": {\"PUT\": {\"mandatory\": true}}, \"output\": []}}}").getBytes(StandardCharsets.UTF_8));
		assertEquals("OPTIONS, PUT", call("OPTIONS", "/live", null).getHeader("Allow"));

		Files.write(file.toPath(), (SPECS + "\"fields\": {\"a\": {\"type\": \"BOOLEAN\", \"input\": {\"POST\": {\"mandatory\": true}}, \"output\": []}}}").getBytes(StandardCharsets.UTF_8));
		// Changes arrive through the file watcher on another thread, so the test polls instead of
		// asserting at once.
		assertTrue(await(() -> "OPTIONS, POST".equals(call("OPTIONS", "/live", null).getHeader("Allow"))));

		Files.delete(file.toPath());
		// Deleting the file removes the entity.
		assertTrue(await(() -> call("OPTIONS", "/live", null).getStatus() == 404));

		// An unsupported format version makes the next request fail with 500. The file is deleted
		// afterwards so later tests start without it.
		Files.write(file.toPath(), "{\"specs\": {\"kind\": \"configuration\", \"format\": \"2.0\"}}".getBytes(StandardCharsets.UTF_8));
		try {
			assertEquals(500, call("OPTIONS", "/live", null).getStatus());
		} finally {
			Files.delete(file.toPath());
		}
	}

	/**
	 * Polls up to 100 times at 100 ms intervals, about ten seconds, and returns false if the
	 * condition never holds.
	 */
	static boolean await(final java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

}
