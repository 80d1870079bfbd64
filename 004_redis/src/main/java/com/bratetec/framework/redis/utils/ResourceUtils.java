/*
 * Opens an InputStream for a path given as a "classpath:" resource, a URL, or a plain file path,
 * tried in that order. The caller owns the returned stream and must close it.
 */
package com.bratetec.framework.redis.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 资源读取工具
 */
public class ResourceUtils {

	public static final String CLASSPATH_PREFIX = "classpath:";

	/**
	 * 打开资源：classpath:开头的类路径资源、URL（file:、http:等）或文件路径
	 * 
	 * @param path
	 *            资源路径
	 * @return 资源的输入流
	 * @throws IOException
	 *             资源不存在或无法读取
	 */
	public static InputStream getInputStreamForPath(String path) throws IOException {
		if (path.startsWith(CLASSPATH_PREFIX)) {
			String name = path.substring(CLASSPATH_PREFIX.length());
			// Class loader resource names take no leading slash, so "classpath:/a.properties" and
			// "classpath:a.properties" resolve to the same resource.
			name = name.startsWith("/") ? name.substring(1) : name;
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Uses the thread context loader when there is one, and otherwise the loader that
			// loaded this class.
			InputStream input = (loader == null ? ResourceUtils.class.getClassLoader() : loader).getResourceAsStream(name);
			// getResourceAsStream returns null rather than throwing when the resource is missing,
			// so null becomes an IOException here.
			if (input == null) {
				throw new IOException("资源【" + path + "】不存在！");
			}
			return input;
		}
		try {
			return new URL(path).openStream();
		} catch (MalformedURLException e) {
			// A string with no URL scheme, such as "conf/redis.properties", makes the URL
			// constructor throw, and the string is then opened as a file.
			return new FileInputStream(path);
		}
	}
}
