package com.bratetec.framework.base.entity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 下载实体，由消息转换器写入响应
 */
public interface DownloadEntity {

	/**
	 * 下载时显示的文件名
	 */
	String getFilename();

	/**
	 * 文件内容
	 */
	InputStream getInputStream() throws IOException;
}
