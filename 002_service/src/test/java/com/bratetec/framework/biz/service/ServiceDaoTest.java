/*
 * Runs the same CRUD and search-and-paging checks against two service flavours, one built on
 * BaseDao and one on BaseMapperDao, both over an H2 database created from item.sql. Config wires
 * the DataSource, a MyBatis session factory with the PageHelper interceptor, a tk.mybatis mapper
 * scanner over this package that registers ItemDao and ItemMapper, and a transaction manager.
 * DirtiesContext rebuilds the context after each test and generateUniqueName gives every context
 * its own database, so rows inserted by one test never show up in another test's counts.
 */
package com.bratetec.framework.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratetec.framework.base.service.IBaseCRUDService;
import com.bratetec.framework.base.utils.PageRequestOverflow;
import com.bratetec.framework.base.utils.SearchFilter;
import com.bratetec.framework.base.utils.SearchHelper;
import com.bratetec.framework.mybatis.dao.BaseDao;
import com.bratetec.framework.mybatis.dao.BaseMapperDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.session.Configuration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.github.pagehelper.PageInterceptor;

import tk.mybatis.spring.mapper.MapperScannerConfigurer;

/**
 * BaseDaoService (BaseDao) 与 BaseMapperService (BaseMapperDao) 在H2上的增删改查、条件查询与分页
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = ServiceDaoTest.Config.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
public class ServiceDaoTest {

	/**
	 * Empty on purpose: the mapper scanner over this package turns these interfaces into mapper
	 * beans, and all behaviour comes from the framework base interfaces.
	 */
	public interface ItemDao extends BaseDao<Item, String> {
	}

	public interface ItemMapper extends BaseMapperDao<Item> {
	}

	/**
	 * The third type argument fixes which DAO interface the service works through, so the two
	 * services differ only in that.
	 */
	public static class ItemDaoService extends BaseDaoService<Item, String, ItemDao> {
	}

	public static class ItemMapperService extends BaseMapperService<Item, String, ItemMapper> {
	}

	@org.springframework.context.annotation.Configuration
	@EnableTransactionManagement(proxyTargetClass = true)
	static class Config {
		@Bean
		DataSource dataSource() {
			return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true)
					.addScript("item.sql").build();
		}

		@Bean
		SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
			SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
			factory.setDataSource(dataSource);
			// PageHelper's interceptor is installed on every session so that paged queries from
			// findPage are handled.
			factory.setPlugins(new PageInterceptor());
			Configuration configuration = new Configuration();
			// Lets columns written with underscores map onto the camelCase properties of Item.
			configuration.setMapUnderscoreToCamelCase(true);
			factory.setConfiguration(configuration);
			return factory;
		}

		@Bean
		static MapperScannerConfigurer mapperScanner() {
			MapperScannerConfigurer scanner = new MapperScannerConfigurer();
			scanner.setBasePackage("com.bratetec.framework.biz.service");
			scanner.setProperties(new Properties());
			return scanner;
		}

		@Bean
		DataSourceTransactionManager transactionManager(DataSource dataSource) {
			return new DataSourceTransactionManager(dataSource);
		}

		@Bean
		ItemDaoService itemDaoService() {
			return new ItemDaoService();
		}

		@Bean
		ItemMapperService itemMapperService() {
			return new ItemMapperService();
		}
	}

	@Autowired
	private ItemDaoService daoService;

	@Autowired
	private ItemMapperService mapperService;

	@Test
	public void daoServiceCrud() {
		crud(daoService);
	}

	@Test
	public void mapperServiceCrud() {
		crud(mapperService);
	}

	@Test
	public void daoServiceSearchAndPage() {
		searchAndPage(daoService);
	}

	@Test
	public void mapperServiceSearchAndPage() {
		searchAndPage(mapperService);
	}

	/**
	 * The field part of a filter key must be a mapped property of Item; here it carries extra SQL
	 * text and must be refused with an exception instead of reaching the query.
	 */
	@Test(expected = RuntimeException.class)
	public void filterOnUnmappedPropertyIsRefused() {
		daoService.findAll(spec("EQ_id;drop table item", "1"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void sortOnUnmappedPropertyIsRefused() {
		// The same rule holds for sort fields: an unknown property in the sort array raises
		// IllegalArgumentException.
		mapperService.findPage(spec(), SearchHelper.buildPageRequest(1, 2, new String[] { "name;drop" }));
	}

	/**
	 * Trace: the first insert must return the entity with its generated id; after update the name
	 * reads back as beta; a second insert gives count 2; deleting the first leaves selectOne null
	 * and count 1.
	 */
	private void crud(IBaseCRUDService<Item, String> service) {
		Item item = service.insert(new Item("alpha", 1));
		assertNotNull(item.getId());
		item.setName("beta");
		service.update(item);
		assertEquals("beta", service.selectOne(item.getId()).getName());
		service.insert(new Item("gamma", 3));
		assertEquals(2, service.selectCount());
		assertEquals(2, service.selectAll().size());
		service.delete(item.getId());
		assertNull(service.selectOne(item.getId()));
		assertEquals(1, service.selectCount());
	}

	/**
	 * Each priority is the name's length: alpha 5, beta 4, gamma 5, delta 5, epsilon 7. LIKE l
	 * with priority below 7 keeps alpha and delta (epsilon has priority 7, beta and gamma have no
	 * l). GTE 5 keeps four rows, ordered priority desc then name asc as epsilon, alpha, delta,
	 * gamma, so page 2 of size 2 holds delta and gamma and there are two pages.
	 */
	private void searchAndPage(IBaseCRUDService<Item, String> service) {
		for (String name : Arrays.asList("alpha", "beta", "gamma", "delta", "epsilon")) {
			service.insert(new Item(name, name.length()));
		}
		assertEquals(new java.util.HashSet<String>(Arrays.asList("alpha", "delta")),
				new java.util.HashSet<String>(names(service.findAll(spec("LIKE_name", "l", "LT_priority", "7")))));
		Page<Item> page = service.findPage(spec("GTE_priority", "5"),
				SearchHelper.buildPageRequest(2, 2, new String[] { "priority", "desc", "name" }));
		assertEquals(Arrays.asList("delta", "gamma"), names(page.getContent()));
		assertEquals(4, page.getTotalElements());
		assertEquals(2, page.getTotalPages());
		// 越界：不允许时取最后一页，允许时为空页
		PageRequest beyond = SearchHelper.buildPageRequest(9, 2, new String[] { "name" });
		page = service.findPage(spec(), new PageRequestOverflow(beyond, false));
		assertEquals(2, page.getNumber());
		assertEquals(Collections.singletonList("gamma"), names(page.getContent()));
		page = service.findPage(spec(), new PageRequestOverflow(beyond, true));
		assertTrue(page.getContent().isEmpty());
		assertEquals(5, page.getTotalElements());
	}

	/**
	 * Takes arguments as key, value pairs, so an odd count would fail on the missing value; the
	 * pairs are parsed into filters and turned into a Specification bound to Item.
	 */
	private static Specification<Item> spec(String... params) {
		java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return SearchHelper.buildSpecification(SearchFilter.parse(map).values(), Item.class);
	}

	private static java.util.List<String> names(java.util.List<Item> items) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Item item : items) {
			names.add(item.getName());
		}
		return names;
	}
}
