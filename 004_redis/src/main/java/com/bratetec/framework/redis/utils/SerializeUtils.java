/*
 * Converts objects to and from bytes with Java serialization, and adds or removes a string prefix
 * on byte keys. Null passes through both serialize and deserialize as null. Any serialization
 * failure is rethrown as a JedisDataException.
 */
package com.bratetec.framework.redis.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.util.SafeEncoder;

/**
 * 序列化工具：对象与字节数组互转，以及键的前缀处理
 */
public class SerializeUtils {

	/**
	 * 序列化对象，null返回null
	 */
	public static byte[] serialize(Object object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream output = new ObjectOutputStream(bytes);
			output.writeObject(object);
			// close flushes the ObjectOutputStream's buffered data. Without it, toByteArray could
			// return incomplete bytes.
			output.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			// Covers objects that are not Serializable as well as stream errors.
			throw new JedisDataException("序列化失败！", e);
		}
	}

	/**
	 * 反序列化对象，null返回null
	 */
	public static Object deserialize(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				// The stream is closed in finally, whether or not readObject succeeds.
				return input.readObject();
			} finally {
				input.close();
			}
		} catch (Exception e) {
			throw new JedisDataException("反序列化失败！", e);
		}
	}

	/**
	 * 在键前加上前缀
	 */
	public static byte[] serializeBytes(String prefix, byte[] key) {
		byte[] head = SafeEncoder.encode(prefix);
		// Copies the prefix bytes into an array sized for both parts. The key bytes then fill the
		// tail. For example, prefix "u:" and key "tom" give "u:tom".
		byte[] result = Arrays.copyOf(head, head.length + key.length);
		System.arraycopy(key, 0, result, head.length, key.length);
		return result;
	}

	/**
	 * 去掉键的前缀
	 */
	public static byte[] deserializeBytes(String prefix, byte[] key) {
		// Assumes the key starts with the prefix and drops only that many bytes, without checking
		// the content. A key shorter than the prefix makes copyOfRange throw.
		return Arrays.copyOfRange(key, SafeEncoder.encode(prefix).length, key.length);
	}
}
