/*
 * Test entity mapped to table item, with a String id that UUIDGenId fills in at insert through
 * tk.mybatis @KeySql, plus name and priority columns. The two-argument constructor leaves id null
 * so the service's insert is what supplies it, which the service tests assert.
 */
package com.bratetec.framework.biz.service;

import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.mybatis.dao.UUIDGenId;

import javax.persistence.Id;
import javax.persistence.Table;

import tk.mybatis.mapper.annotation.KeySql;

@Table(name = "item")
public class Item extends BaseEntity<String> {
	private static final long serialVersionUID = 1L;
	@Id
	@KeySql(genId = UUIDGenId.class)
	private String id;
	private String name;
	private Integer priority;

	public Item() {
	}

	public Item(String name, Integer priority) {
		this.name = name;
		this.priority = priority;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
}
