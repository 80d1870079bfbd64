/*
 * Pairs a target class with the Jackson serializer and deserializer that ObjectMapperFactory
 * registers for it in each mapper.
 */
package com.bratetec.framework.springmvc.support.jackson;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;

public interface RegisterableJacksonSerializerDeserializer<T> {

	public Class<? extends T> getObjectType();
	public JsonSerializer<T> getSerializer();
	public JsonDeserializer<T> getDeserializer();

}
