/*
 * Drives the Beans controllers through MockMvc against the mvc-test.xml context. It checks views,
 * model attributes, response bodies and the Items map. Logging is checked by redirecting
 * System.err into a buffer before each test and restoring it after, so log() returns the logger
 * output the tests look for. Each CRUD round creates, reads, updates and deletes an item, leaving
 * the map empty for the next round.
 */
package com.bratetec.framework.springmvc;

import static org.hamcrest.Matchers.*;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.bratetec.framework.base.utils.PageRequestOverflow;
import com.bratetec.framework.springmvc.support.LoggerInterceptor;
import com.bratetec.framework.springmvc.web.BaseController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.*;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.*;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:mvc-test.xml")
public class SpringMvcTest {

	@Autowired
	WebApplicationContext wac;
	@Autowired
	Beans.Items items;
	@Autowired
	LoggerInterceptor loggerInterceptor;
	MockMvc mvc;
	/**
	 * Original stream, kept so tearDown can restore it.
	 */
	PrintStream err = System.err;
	/**
	 * A fresh buffer for each test, since JUnit 4 creates a new instance per test method.
	 */
	ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		// UTF-8 responses let the Chinese text in bodies and log checks compare as written.
		mvc = MockMvcBuilders.webAppContextSetup(wac).defaultResponseCharacterEncoding(StandardCharsets.UTF_8).build();
		// Autoflush makes each log line reach the buffer at once.
		System.setErr(new PrintStream(log, true, "UTF-8"));
	}

	@After
	public void tearDown() {
		System.setErr(err);
	}

	String log() throws Exception {
		return log.toString("UTF-8");
	}

	ResultActions go(RequestBuilder request) throws Exception {
		return mvc.perform(request);
	}

	@Test
	public void crudControllers() throws Exception {
		// Runs the same steps against the service-backed and the DAO-backed controller.
		for (String b : new String[] { "/svc", "/dao" }) {
			// View names are the path without its slash plus /admin-, so /svc gives
			// svc/admin-edit.
			String v = b.substring(1) + "/admin-";
			go(post(b + "/create").param("id", "1").param("name", "a")).andExpect(view().name("success"))
					.andExpect(model().attributeDoesNotExist("item"));
			go(get(b + "/edit?id=1")).andExpect(view().name(v + "edit")).andExpect(model().attribute("model", hasProperty("name", is("a"))));
			go(get(b + "/show?id=1")).andExpect(view().name(v + "show")).andExpect(model().attribute("model", hasProperty("name", is("a"))));
			go(post(b + "/update?id=1&name=b")).andExpect(view().name("success"));
			assertEquals("b", items.selectOne(1L).getName());
			go(get(b + "/new")).andExpect(view().name(v + "new"));
			go(get(b + "/index")).andExpect(view().name(v + "index"));
			// /dao 的 afterProcessSearch 滤掉了全部结果
			go(get(b + "/search")).andExpect(view().name(v + "list")).andExpect(model().attribute("total", 1L))
					.andExpect(model().attribute("data", hasSize(b.equals("/dao") ? 0 : 1)));
			go(post(b + "/destory?id=1")).andExpect(view().name("success"));
			assertTrue(items.map.isEmpty());
		}
		// Update logs the model label, the action and the id.
		assertThat(log(), containsString("[测试][修改] 1 成功"));
		// REST controllers use HTTP verbs on the base path: POST creates, PUT on /id updates,
		// DELETE on /id removes.
		for (String b : new String[] { "/rest", "/daoRest" }) {
			String v = b.substring(1) + "/admin-";
			go(post(b).param("id", "2").param("name", "c")).andExpect(view().name("success"));
			go(get(b + "/2")).andExpect(view().name(v + "show")).andExpect(model().attribute("model", hasProperty("name", is("c"))));
			go(get(b + "/2/edit")).andExpect(view().name(v + "edit"));
			go(put(b + "/2").param("name", "d")).andExpect(view().name("success"));
			assertEquals("d", items.selectOne(2L).getName());
			go(get(b)).andExpect(view().name(v + "index"));
			go(delete(b + "/2")).andExpect(view().name("success"));
			assertTrue(items.map.isEmpty());
		}
		// 类上 globaldisable 的控制器不记日志
		assertThat(log(), not(containsString("Beans$Rest ")));
		// DaoRest declares no @Logger model, so its label is empty.
		assertThat(log(), containsString("[][查看] 2 成功"));
	}

	/**
	 * Issues a search and returns the Pageable the service recorded for it.
	 */
	Pageable page(String query) throws Exception {
		go(get("/svc/search?" + query)).andExpect(status().isOk());
		return items.page;
	}

	@Test
	public void searchAndPageable() throws Exception {
		// P_pageNumber counts from 1, so 2 becomes index 1; an order with no direction, such as
		// id, sorts ascending.
		Pageable p = page("search_LIKE_name=x&P_pageNumber=2&P_pagesize=5&P_orders=name desc,id");
		assertEquals(1, p.getPageNumber());
		assertEquals(5, p.getPageSize());
		assertEquals("name: DESC,id: ASC", p.getSort().toString());
		assertThat(log(), containsString("分页信息：1，5；查询信息：name 包含 x"));
		// With no parameters: index 0, size 20, no sort.
		p = page("");
		assertEquals(0, p.getPageNumber());
		assertEquals(20, p.getPageSize());
		assertNull(p.getSort());
		// sord supplies the direction only when P_orders has none: name with desc gives DESC, but
		// an explicit asc wins.
		assertEquals("name: DESC", page("P_orders=name&sord=desc").getSort().toString());
		assertEquals("name: ASC", page("P_orders=name asc&sord=desc").getSort().toString());
		// P_overflow makes the Pageable a PageRequestOverflow that allows overflow.
		assertTrue(((PageRequestOverflow) page("P_overflow=true")).isAllowOverflow());
	}

	@Test
	public void download() throws Exception {
		// The header must carry the requested name percent-encoded in UTF-8, with the space as
		// %20.
		go(get("/svc/download").param("name", "报表 1.txt")).andExpect(content().bytes("hi".getBytes()))
				.andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''%E6%8A%A5%E8%A1%A8%201.txt"));
		// Without a name, the temp file's generated dl_ name is used.
		go(get("/svc/download")).andExpect(header().string("Content-Disposition", matchesPattern("attachment; filename\\*=UTF-8''dl_\\d+\\.txt")));
	}

	@Test
	public void dateEditorJsonXmlAndErrorMessage() throws Exception {
		// The date is bound by the editor and written by the custom serializer in both the JSON
		// and the XML form.
		go(get("/svc/day?day=2020-01-02")).andExpect(content().string(containsString("\"day\":\"D20200102\"")));
		go(get("/svc/day?day=2020-01-02").accept("application/xml")).andExpect(xpath("/Item/day").string("D20200102"));
		// An impossible date yields a JSON error result with resultCode 1 instead of the item.
		go(get("/svc/day?day=2020-13-45")).andExpect(content().string(allOf(containsString("\"resultCode\":1"), containsString("错误的日期字符串"))));
	}

	@Test
	public void token() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The form view receives a 32-character token under _token, tied to this session.
		String token = (String) go(get("/svc/form").session(session)).andReturn().getModelAndView().getModel().get("_token");
		assertEquals(32, token.length());
		// A wrong token gets 403, the right one works once, and reusing it gets 403, so each token
		// is single-use.
		go(post("/svc/submit").session(session).param("_token", "wrong")).andExpect(status().isForbidden());
		go(post("/svc/submit").session(session).param("_token", token)).andExpect(content().string("\"ok\""));
		go(post("/svc/submit").session(session).param("_token", token)).andExpect(status().isForbidden());
	}

	@Test
	public void formModel() throws Exception {
		// Only form reaches the model: @NoModel hides hidden, and no default item attribute is
		// added.
		go(post("/svc/fm?name=x")).andExpect(model().attribute("form", hasProperty("name", is("x"))))
				.andExpect(model().attributeDoesNotExist("hidden", "item"));
		assertThat(log(), containsString("[测试][表单] x 成功"));
	}

	@Test
	public void logger() throws Exception {
		go(get("/svc/log?op=y"));
		assertThat(log(), containsString("[测试][记录] y+附加 成功"));
		// The per-request logger is cleared once the request completes.
		assertNull(BaseController.getLocalLogger());
		try {
			// The exception escapes perform, yet the failure is still logged with the appended
			// text.
			go(get("/svc/log?op=bad"));
			fail();
		} catch (Exception e) {
			assertThat(log(), containsString("[测试][记录] bad+附加 失败"));
		}
		go(get("/svc/nolog"));
		// At WARN the info line is not written; finally restores INFO so later tests still log.
		loggerInterceptor.setLoggerLevel("WARN");
		try {
			go(get("/svc/log?op=z"));
		} finally {
			loggerInterceptor.setLoggerLevel("INFO");
		}
		assertThat(log(), not(containsString("[测试][记录] z")));
		// nolog must not leave a line with an empty action.
		assertThat(log(), not(containsString("[测试][]")));
	}
}
