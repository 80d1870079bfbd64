/*
 * Integration tests for ScheduleJobService against a live clustered Quartz scheduler, the H2 job
 * table, ZooKeeper locks and the MVC controller. Each job is a database row and a Quartz job whose
 * key is the row id, so tests check both sides and then wait on Target.calls to see real firings.
 * The NEVER cron only fires in 2099, so such jobs exist without running unless triggered or
 * rescheduled. The context is shared across tests, so most tests delete the jobs they create.
 */
package com.bratetec.framework.plugins.jobs;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.bratetec.framework.base.utils.SearchFilter;
import com.bratetec.framework.base.utils.SearchHelper;
import com.bratetec.framework.commons.CesDateUtils;
import com.bratetec.framework.exception.ServiceException;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;
import com.bratetec.framework.plugins.jobs.service.ScheduleJobService;
import com.bratetec.framework.plugins.jobs.support.CuratorSemaphoreManager;
import com.bratetec.framework.plugins.jobs.support.JobAnnotationProcessor;
import com.bratetec.framework.plugins.jobs.web.JobController;
import com.bratetec.framework.springmvc.support.PageableMethodArgumentResolver;
import com.bratetec.framework.springmvc.support.SearchableMethodArgumentResolver;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.util.NestedServletException;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = JobsConfig.class)
public class ScheduleJobServiceTest {

	private static final String NEVER = "0 0 0 1 1 ? 2099";

	@Autowired
	ScheduleJobService service;
	@Resource(name = "JobsFactoryBean")
	Scheduler scheduler;
	@Autowired
	JobsConfig.Target target;
	@Autowired
	JobAnnotationProcessor processor;
	@Autowired
	CuratorSemaphoreManager manager;
	@Autowired
	JobController controller;
	@Autowired
	PlatformTransactionManager tm;

	/**
	 * Builds an unsaved job aimed at the target bean from JobsConfig; method may be null.
	 */
	static ScheduleJob job(String name, String cron, String method) {
		ScheduleJob job = new ScheduleJob();
		job.setName(name);
		job.setCronExpression(cron);
		job.setTargetBean("target");
		job.setTargetMethod(method);
		return job;
	}

	/**
	 * Polls up to 40 times at 100 ms, about 4 seconds, before failing with the call name as
	 * message.
	 */
	void awaitCall(String call) throws InterruptedException {
		for (int i = 0; i < 40 && !target.calls.contains(call); i++) {
			Thread.sleep(100);
		}
		assertTrue(call, target.calls.contains(call));
	}

	/**
	 * Looks the job up in Quartz by a JobKey named after the ScheduleJob id in the default group.
	 */
	Class<?> jobClass(ScheduleJob job) throws Exception {
		return scheduler.getJobDetail(JobKey.jobKey(job.getId())).getJobClass();
	}

	/**
	 * The annotated job runs through StatefulJobFactory, while setting concurrent to true makes a
	 * created job use JobFactory; the calendar name must be copied onto the trigger, and both jobs
	 * must actually fire.
	 */
	@Test
	public void annotatedAndCreatedJobsFire() throws Exception {
		ScheduleJob annotated = service.findByName("annotated");
		assertEquals("tick", annotated.getTargetMethod());
		assertEquals(StatefulJobFactory.class, jobClass(annotated));
		ScheduleJob job = job("created", "* * * * * ?", null);
		job.setConcurrent(true);
		job.setCalendarName("holidays");
		service.insert(job);
		assertEquals(JobFactory.class, jobClass(job));
		assertEquals("holidays", scheduler.getTrigger(TriggerKey.triggerKey(job.getId())).getCalendarName());
		awaitCall("tick");
		awaitCall("created");
		assertEquals(TriggerState.NORMAL, service.getByID(job.getId()).getStatus());
		service.delete(job.getId());
	}

	/**
	 * Running the annotation processor a second time must not add another row named annotated.
	 */
	@Test
	public void annotatedJobIsCreatedOnce() {
		processor.afterSingletonsInstantiated();
		assertEquals(1, service.findAll(SearchHelper.buildSpecification(
				Collections.singleton(new SearchFilter("name", SearchFilter.Operator.EQ, "annotated")), ScheduleJob.class)).size());
	}

	/**
	 * A job stored with NEVER is moved to an every-second cron; both the Quartz trigger and the
	 * stored row must carry the new expression, and the job must then fire.
	 */
	@Test
	public void updateReplacesCron() throws Exception {
		ScheduleJob job = service.insert(job("upd", NEVER, "doJob"));
		job.setCronExpression("* * * * * ?");
		service.update(job);
		assertEquals("* * * * * ?", ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey(job.getId()))).getCronExpression());
		assertEquals("* * * * * ?", service.selectOne(job.getId()).getCronExpression());
		awaitCall("upd");
		service.delete(job.getId());
	}

	/**
	 * pause and resume switch the trigger state between PAUSED and NORMAL; triggerJob runs the
	 * slow method at once, and its 1.5 s sleep keeps it visible to the polling loop; delete must
	 * remove both the row and the Quartz job.
	 */
	@Test
	public void pauseResumeRunOnceDelete() throws Exception {
		String id = service.insert(job("ops", NEVER, "slow")).getId();
		service.pauseJob(id);
		assertEquals(TriggerState.PAUSED, service.getJobState(id));
		service.resumeJob(id);
		assertEquals(TriggerState.NORMAL, service.getJobState(id));
		service.triggerJob(id);
		boolean running = false;
		for (int i = 0; i < 40 && !running; i++) {
			Thread.sleep(100);
			for (ScheduleJob job : service.getCurrentlyExecutingJobs()) {
				running |= job != null && "ops".equals(job.getName());
			}
		}
		assertTrue(running);
		service.delete(id);
		assertNull(service.selectOne(id));
		assertFalse(scheduler.checkExists(JobKey.jobKey(id)));
	}

	/**
	 * Both names match LIKE find-; sorted ascending by name, find-a comes first, so page 2 of size
	 * 1 holds find-b, with a total of 2.
	 */
	@Test
	public void searchFiltersSortsAndPages() throws Exception {
		service.insert(job("find-b", NEVER, null));
		service.insert(job("find-a", NEVER, null));
		Page<ScheduleJob> page = service.findPage(SearchHelper.buildSpecification(
				Collections.singleton(new SearchFilter("name", SearchFilter.Operator.LIKE, "find-")), ScheduleJob.class),
				SearchHelper.buildPageRequest(2, 1, new String[] { "name" }));
		assertEquals(2, page.getTotalElements());
		assertEquals("find-b", page.getContent().get(0).getName());
	}

	/**
	 * While the test holds the ZooKeeper TRIGGER_ACCESS lock, insert blocks and its thread is
	 * still alive after 1 s; releasing lets it finish. Inside an open transaction, delete takes
	 * that lock and keeps it until commit, so a 200 ms acquire fails; the lock is released if it
	 * was taken anyway, so the assertion failure does not leave it held, and after commit it
	 * becomes free within 5 s.
	 */
	@Test
	public void storeOperationsTakeZookeeperLock() throws Exception {
		InterProcessSemaphoreMutex lock = manager.getSemaphone("TRIGGER_ACCESS");
		lock.acquire();
		final ScheduleJob job = job("locked", NEVER, null);
		Thread insert = new Thread(() -> service.insert(job));
		insert.start();
		insert.join(1000);
		assertTrue(insert.isAlive());
		lock.release();
		insert.join(5000);
		assertTrue(scheduler.checkExists(JobKey.jobKey(job.getId())));
		TransactionStatus tx = tm.getTransaction(null);
		service.delete(job.getId());
		boolean free = lock.acquire(200, TimeUnit.MILLISECONDS);
		tm.commit(tx);
		if (free) {
			lock.release();
		}
		assertFalse(free);
		assertTrue(lock.acquire(5, TimeUnit.SECONDS));
		lock.release();
	}

	/**
	 * An unknown bean, a missing method and a malformed cron must each make insert throw
	 * ServiceException and leave no row named bad behind. A null id for pause or delete is refused
	 * with IllegalArgumentException.
	 */
	@Test
	public void errors() throws Exception {
		String[][] bad = { { "nope", "doJob", "* * * * * ?" }, { "target", "missing", "* * * * * ?" },
				{ "target", "doJob", "bad cron" } };
		for (String[] b : bad) {
			ScheduleJob job = job("bad", b[2], b[1]);
			job.setTargetBean(b[0]);
			try {
				service.insert(job);
				fail(b[0] + b[1] + b[2]);
			} catch (ServiceException e) {
				assertNull(service.findByName("bad"));
			}
		}
		try {
			service.pauseJob(null);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			service.delete(null);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Standalone MockMvc with the framework's pageable and searchable argument resolvers. Create
	 * must bind startTime in yyyy-MM-dd HH:mm:ss form, pause must answer with JSON holding the id,
	 * search reads the search_EQ_name parameter and puts rows under the model key data, and resume
	 * with an empty id surfaces an IllegalArgumentException two causes deep inside
	 * NestedServletException.
	 */
	@Test
	public void controllerCreatesSearchesAndOperates() throws Exception {
		MockMvc mvc = MockMvcBuilders.standaloneSetup(controller)
				.setCustomArgumentResolvers(new PageableMethodArgumentResolver(), new SearchableMethodArgumentResolver()).build();
		mvc.perform(post("/jobs/create").param("name", "web").param("cronExpression", NEVER).param("targetBean", "target")
				.param("startTime", "2020-01-02 03:04:05"));
		ScheduleJob job = service.findByName("web");
		assertEquals("2020-01-02 03:04:05", CesDateUtils.toString(job.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
		mvc.perform(post("/jobs/pause").param("id", job.getId()).accept("application/json"))
				.andExpect(content().string(containsString(job.getId())));
		List<?> data = (List<?>) mvc.perform(post("/jobs/search").param("search_EQ_name", "web"))
				.andReturn().getModelAndView().getModel().get("data");
		assertEquals(TriggerState.PAUSED, ((ScheduleJob) data.get(0)).getStatus());
		try {
			mvc.perform(post("/jobs/resume").param("id", ""));
			fail();
		} catch (NestedServletException e) {
			assertTrue(e.getCause().getCause() instanceof IllegalArgumentException);
		}
	}
}
