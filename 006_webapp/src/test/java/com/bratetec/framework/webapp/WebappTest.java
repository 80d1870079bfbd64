/*
 * Boots the application's real parent and MVC contexts and drives /jobs through MockMvc: it
 * creates a cron job, finds it with a paged name search and pauses it. The final state is checked
 * through ScheduleJobService. The system properties set in @BeforeClass take effect because the
 * runner loads the contexts only after class setup.
 */
package com.bratetec.framework.webapp;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;
import com.bratetec.framework.plugins.jobs.service.ScheduleJobService;

import java.util.List;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.Trigger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 程序自己的 Spring 配置（进程内 Zookeeper、内存 H2）：经 /jobs 新增、查询并暂停计划任务
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public class WebappTest {

	// In-process ZooKeeper shared by the class and closed in stopZookeeper.
	private static TestingServer zookeeper;

	@BeforeClass
	public static void settings() throws Exception {
		// TestingServer starts at once on a free port; its connect string reaches the config
		// through zookeeper.url.
		zookeeper = new TestingServer();
		System.setProperty("zookeeper.url", zookeeper.getConnectString());
		System.setProperty("jobs.db.path", "target/memory");
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes, for the life of the JVM.
		System.setProperty("jdbc.url", "jdbc:h2:mem:webapp;DB_CLOSE_DELAY=-1");
	}

	@AfterClass
	public static void stopZookeeper() throws Exception {
		zookeeper.close();
	}

	@Autowired
	private WebApplicationContext context;

	@Autowired
	private ScheduleJobService service;

	@Test
	public void createSearchAndPause() throws Exception {
		MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
		mvc.perform(post("/jobs/create").param("name", "日志任务").param("cronExpression", "0/5 * * * * ?")
				.param("targetBean", "logJob").param("priority", "5")).andExpect(view().name("success"));
		@SuppressWarnings("unchecked")
		List<ScheduleJob> jobs = (List<ScheduleJob>) mvc
				.perform(post("/jobs/search").param("search_LIKE_name", "日志").param("P_pagesize", "1"))
				.andExpect(view().name("jobs/list")).andExpect(model().attribute("total", 1L)).andReturn()
				.getModelAndView().getModel().get("data");
		// A newly created job starts in the NORMAL trigger state.
		assertEquals(Trigger.TriggerState.NORMAL, jobs.get(0).getStatus());
		String id = jobs.get(0).getId();
		// Pause replies with JSON that contains the job id; afterwards the service reports PAUSED.
		mvc.perform(post("/jobs/pause").param("id", id)).andExpect(content().string(containsString("\"id\":\"" + id + "\"")));
		assertEquals(Trigger.TriggerState.PAUSED, service.getByID(id).getStatus());
	}
}
