/*
 * Static factory that wraps a File, with or without an explicit filename, in a
 * DefaultFileDownloadEntity returned as a DownloadEntity.
 */
package com.bratetec.framework.springmvc.converter;

import com.bratetec.framework.base.entity.DownloadEntity;

import java.io.File;

public class DownloadEntityBuilder {

	public static DownloadEntity createFileDownloadEntity(File file) {
		return new DefaultFileDownloadEntity(file);
	}

	public static DownloadEntity createFileDownloadEntity(File file, String filename) {
		return new DefaultFileDownloadEntity(file, filename);
	}

}
