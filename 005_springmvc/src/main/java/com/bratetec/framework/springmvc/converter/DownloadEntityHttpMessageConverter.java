/*
 * An HTTP message converter that writes any DownloadEntity as an attachment body. It sets
 * Content-Disposition from the entity's filename and copies the entity's stream into the response.
 * Reading is refused: canRead is false, and readInternal throws if it is reached anyway.
 */
package com.bratetec.framework.springmvc.converter;

import com.bratetec.framework.base.entity.DownloadEntity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.StreamUtils;

/**
 * 把 DownloadEntity 作为附件写入响应，文件名按 RFC 5987 以 UTF-8 编码（中文名不变）<br>
 * 只写不读
 */
public class DownloadEntityHttpMessageConverter extends AbstractHttpMessageConverter<DownloadEntity> {

	public DownloadEntityHttpMessageConverter() {
		// Registers application/octet-stream as the media type this converter supports.
		super(MediaType.APPLICATION_OCTET_STREAM);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		// Accepts DownloadEntity and all of its implementations.
		return DownloadEntity.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Returning false keeps this converter out of request-body reading.
		return false;
	}

	@Override
	protected DownloadEntity readInternal(Class<? extends DownloadEntity> clazz, HttpInputMessage inputMessage)
			throws IOException, HttpMessageNotReadableException {
		// Guard in case readInternal is called directly despite canRead being false.
		throw new HttpMessageNotReadableException("DownloadEntity只用于下载", inputMessage);
	}

	@Override
	protected void writeInternal(DownloadEntity entity, HttpOutputMessage outputMessage) throws IOException {
		outputMessage.getHeaders().setContentDisposition(
				ContentDisposition.builder("attachment").filename(entity.getFilename(), StandardCharsets.UTF_8).build());
		InputStream in = entity.getInputStream();
		try {
			// StreamUtils.copy leaves both streams open. The response body is left for the
			// framework to manage.
			StreamUtils.copy(in, outputMessage.getBody());
		} finally {
			// The entity's stream is closed even if the copy fails part way.
			in.close();
		}
	}
}
