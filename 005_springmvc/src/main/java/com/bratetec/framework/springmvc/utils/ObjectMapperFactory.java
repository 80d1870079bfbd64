/*
 * Builds fresh Jackson JSON and XML mappers from Spring's Jackson2ObjectMapperBuilder defaults. To
 * each one it adds a single module holding the serializers and deserializers of every
 * RegisterableJacksonSerializerDeserializer bean. Spring sets the application context before
 * calling afterPropertiesSet, which collects those beans into a list. Each create call then reads
 * that list, so mappers made before initialization carry no custom codecs.
 */
package com.bratetec.framework.springmvc.utils;

import com.bratetec.framework.springmvc.support.jackson.RegisterableJacksonSerializerDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * @描述
 *      构造一个ObjectMapper
 *      
 */

public class ObjectMapperFactory implements InitializingBean, ApplicationContextAware {
	
	private ApplicationContext applicationContext;
	
	/**
	 * Raw-typed list, so the typed addSerializer and addDeserializer calls compile without
	 * matching generics.
	 */
	private List<RegisterableJacksonSerializerDeserializer> rjsds = new ArrayList<RegisterableJacksonSerializerDeserializer>();
	
	/**
	 * 返回json的Mapper
	 * @return
	 */
	public ObjectMapper createJsonMapper() {
		ObjectMapper mapper = Jackson2ObjectMapperBuilder.json().build();
		// With no registered beans no module is added, and the mapper keeps the builder defaults.
		if(!rjsds.isEmpty()) {
			SimpleModule module = new SimpleModule();
			for(RegisterableJacksonSerializerDeserializer rjsd : rjsds) {
				module.addSerializer(rjsd.getObjectType(), rjsd.getSerializer());
				module.addDeserializer(rjsd.getObjectType(), rjsd.getDeserializer());
			}
			mapper.registerModule(module);
		}
		return mapper;
	}
	
	/**
	 * 返回Xml的Mapper
	 * @return
	 */
	public ObjectMapper createXmlMapper() {
		// Same module-building steps as the JSON mapper, applied to an XmlMapper.
		XmlMapper mapper = Jackson2ObjectMapperBuilder.xml().build();
		if(!rjsds.isEmpty()) {
			SimpleModule module = new SimpleModule();
			for(RegisterableJacksonSerializerDeserializer rjsd : rjsds) {
				module.addSerializer(rjsd.getObjectType(), rjsd.getSerializer());
				module.addDeserializer(rjsd.getObjectType(), rjsd.getDeserializer());
			}
			mapper.registerModule(module);
		}
		return mapper;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		//加载所有注册的RegisterableJacksonSerializer实现
		Map<String,RegisterableJacksonSerializerDeserializer> rjsds = this.applicationContext.getBeansOfType(RegisterableJacksonSerializerDeserializer.class);
		this.rjsds.addAll(rjsds.values());
	}
	
}
