/*
 * Holds one configuration entry as a name and a value, both strings; the no-argument constructor
 * leaves both null until the setters fill them.
 */
package com.bratetec.framework.base.config;

/**
 * 配置项，由 globalConfiguration 收集到同名字段
 */
public class ConfigItem {

	private String name;

	private String value;

	public ConfigItem() {
	}

	public ConfigItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
