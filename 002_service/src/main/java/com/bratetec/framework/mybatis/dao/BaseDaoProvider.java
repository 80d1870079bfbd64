/*
 * Generates the SQL for BaseDao by delegating each method to the common Mapper provider that
 * builds the equivalent statement. The common Mapper resolves the dynamicSQL placeholder by
 * calling the method here with the same name as the Dao method, so these names must match
 * BaseDao's. The base-class constructor is called first; the five delegates are then built from
 * the same mapper class and helper.
 */
package com.bratetec.framework.mybatis.dao;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.provider.ExampleProvider;
import tk.mybatis.mapper.provider.base.BaseDeleteProvider;
import tk.mybatis.mapper.provider.base.BaseInsertProvider;
import tk.mybatis.mapper.provider.base.BaseSelectProvider;
import tk.mybatis.mapper.provider.base.BaseUpdateProvider;

/**
 * BaseDao 各方法的SQL，交给通用Mapper的同义方法生成
 */
public class BaseDaoProvider extends MapperTemplate {

	private final BaseInsertProvider insertProvider;
	private final BaseUpdateProvider updateProvider;
	private final BaseDeleteProvider deleteProvider;
	private final BaseSelectProvider selectProvider;
	private final ExampleProvider exampleProvider;

	public BaseDaoProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
		super(mapperClass, mapperHelper);
		insertProvider = new BaseInsertProvider(mapperClass, mapperHelper);
		updateProvider = new BaseUpdateProvider(mapperClass, mapperHelper);
		deleteProvider = new BaseDeleteProvider(mapperClass, mapperHelper);
		selectProvider = new BaseSelectProvider(mapperClass, mapperHelper);
		exampleProvider = new ExampleProvider(mapperClass, mapperHelper);
	}

	public String insert(MappedStatement ms) {
		// The generated insert writes every column, nulls included.
		return insertProvider.insert(ms);
	}

	public String update(MappedStatement ms) {
		// updateByPrimaryKey writes every column, including null fields, not only the ones that
		// are set.
		return updateProvider.updateByPrimaryKey(ms);
	}

	public String delete(MappedStatement ms) {
		return deleteProvider.deleteByPrimaryKey(ms);
	}

	public String selectOne(MappedStatement ms) {
		return selectProvider.selectByPrimaryKey(ms);
	}

	public String selectAll(MappedStatement ms) {
		return selectProvider.selectAll(ms);
	}

	public String selectCount(MappedStatement ms) {
		return selectProvider.selectCount(ms);
	}

	public String findAll(MappedStatement ms) {
		// selectByExample reads its conditions and ORDER BY from the Example parameter, which is
		// how a SearchSpecification filters and sorts.
		return exampleProvider.selectByExample(ms);
	}
}
