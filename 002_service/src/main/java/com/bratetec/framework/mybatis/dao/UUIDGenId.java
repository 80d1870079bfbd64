/*
 * Generates string primary keys as a random UUID with the hyphens removed, which is 32 hexadecimal
 * characters; the table and column arguments are ignored.
 */
package com.bratetec.framework.mybatis.dao;

import java.util.UUID;

import tk.mybatis.mapper.genid.GenId;

/**
 * 字符串主键生成：实体没有主键时写入前生成32位UUID，用法 &#064;KeySql(genId = UUIDGenId.class)
 */
public class UUIDGenId implements GenId<String> {

	@Override
	public String genId(String table, String column) {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
