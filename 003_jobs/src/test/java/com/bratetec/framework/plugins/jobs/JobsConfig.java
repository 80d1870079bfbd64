/*
 * Spring test context for the jobs module: an H2 database holding the Quartz JDBC tables and the
 * schedule_job table, MyBatis with a mapper scan over the jobs dao package, a clustered Quartz
 * scheduler factory on that DataSource and transaction manager, and an in-process ZooKeeper whose
 * connect string is given to CuratorSemaphoreManager. The component scan pulls in the services,
 * support classes and web controller of the jobs module. Target is the bean that the test jobs
 * call; tests read its calls list to learn which jobs have fired.
 */
package com.bratetec.framework.plugins.jobs;

import com.bratetec.framework.commons.SpringContextUtils;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;
import com.bratetec.framework.plugins.jobs.support.ClusterSchedulerFactoryBean;
import com.bratetec.framework.plugins.jobs.support.CuratorSemaphoreManager;
import com.github.pagehelper.PageInterceptor;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import org.apache.curator.test.TestingServer;
import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.quartz.impl.calendar.HolidayCalendar;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import tk.mybatis.spring.mapper.MapperScannerConfigurer;

/**
 * 测试容器：H2、MyBatis、Quartz JDBC存储、进程内Zookeeper
 */
@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
@ComponentScan({ "com.bratetec.framework.plugins.jobs.service", "com.bratetec.framework.plugins.jobs.support",
		"com.bratetec.framework.plugins.jobs.web" })
public class JobsConfig {

	// Declared as an annotated job with a cron that fires every second; the tests expect the
	// @JobMethod method to be taken as its target method and the job to be stored only once.
	@Job(name = "annotated", cronExpression = "* * * * * ?")
	public static class Target {
		/**
		 * A copy-on-write list because scheduler threads append to it while the test thread polls
		 * contains.
		 */
		final List<String> calls = new CopyOnWriteArrayList<String>();

		/**
		 * Records the job's name; tests use it as the target method, and a job created with no
		 * target method still shows its name here.
		 */
		public void doJob(ScheduleJob job) {
			calls.add(job.getName());
		}

		@JobMethod
		public void tick() {
			calls.add("tick");
		}

		/**
		 * Keeps a run in progress for 1.5 s so a test can see the job among the currently
		 * executing ones.
		 */
		public void slow() throws InterruptedException {
			Thread.sleep(1500);
		}
	}

	@Bean
	public Target target() {
		return new Target();
	}

	// Registered as bean holidays so a job's calendarName can point at it; the tests check that
	// name reaches the trigger.
	@Bean
	public HolidayCalendar holidays() {
		return new HolidayCalendar();
	}

	// close stops the embedded ZooKeeper when the context shuts down.
	@Bean(destroyMethod = "close")
	public TestingServer zookeeper() throws Exception {
		return new TestingServer();
	}

	// Taking the TestingServer as a parameter makes ZooKeeper start first and supplies its
	// host:port connect string.
	@Bean
	public CuratorSemaphoreManager curatorSemaphoreManager(TestingServer zookeeper) {
		CuratorSemaphoreManager manager = new CuratorSemaphoreManager();
		manager.setUrl(zookeeper.getConnectString());
		return manager;
	}

	@Bean
	public com.bratetec.framework.base.config.Configuration globalConfiguration() {
		return new com.bratetec.framework.base.config.Configuration();
	}

	@Bean
	public SpringContextUtils springContextUtils() {
		return new SpringContextUtils();
	}

	// The Quartz table script runs before the schedule_job script; shutdown drops the embedded
	// database on close.
	@Bean(destroyMethod = "shutdown")
	public DataSource dataSource() {
		return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
				.addScript("classpath:org/quartz/impl/jdbcjobstore/tables_h2.sql")
				.addScript("classpath:com/bratetec/framework/plugins/jobs/schedule_job.sql").build();
	}

	@Bean
	public DataSourceTransactionManager transactionManager(DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}

	@Bean
	public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPlugins(new Interceptor[] { new PageInterceptor() });
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		configuration.setMapUnderscoreToCamelCase(true);
		factory.setConfiguration(configuration);
		return factory;
	}

	// Static because MapperScannerConfigurer is a registry post-processor and must not force early
	// creation of this configuration class.
	@Bean
	public static MapperScannerConfigurer mapperScanner() {
		MapperScannerConfigurer scanner = new MapperScannerConfigurer();
		scanner.setBasePackage("com.bratetec.framework.plugins.jobs.dao");
		return scanner;
	}

	// Named JobsFactoryBean because the test injects the Scheduler it produces by that name;
	// StdJDBCDelegate is Quartz's plain JDBC delegate, used here for H2.
	@Bean(name = "JobsFactoryBean")
	public ClusterSchedulerFactoryBean jobsFactoryBean(DataSource dataSource, DataSourceTransactionManager tm) {
		ClusterSchedulerFactoryBean factory = new ClusterSchedulerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setTransactionManager(tm);
		Properties props = new Properties();
		props.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
		factory.setQuartzProperties(props);
		return factory;
	}
}
