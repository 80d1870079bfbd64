/*
 * A DownloadEntity backed by a file on disk. The download name defaults to the file's own name,
 * and each call opens a new stream on the file.
 */
package com.bratetec.framework.springmvc.converter;

import com.bratetec.framework.base.entity.DownloadEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载实体，未指定文件名时使用文件自身的名称
 */
public class DefaultFileDownloadEntity implements DownloadEntity {

	private final File file;

	private final String filename;

	public DefaultFileDownloadEntity(File file) {
		this(file, null);
	}

	public DefaultFileDownloadEntity(File file, String filename) {
		this.file = file;
		// A null filename falls back to file.getName(). The file must therefore not be null.
		this.filename = filename != null ? filename : file.getName();
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Opens a new stream on every call, and the caller must close it. A missing file throws
		// FileNotFoundException.
		return new FileInputStream(file);
	}
}
