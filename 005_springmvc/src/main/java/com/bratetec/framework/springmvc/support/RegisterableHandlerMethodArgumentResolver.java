package com.bratetec.framework.springmvc.support;

import org.springframework.web.method.support.HandlerMethodArgumentResolver;

/**
 * Marker: beans of this type are added to the adapter's customArgumentResolvers.
 */
public interface RegisterableHandlerMethodArgumentResolver extends HandlerMethodArgumentResolver {

}
