package com.bratetec.framework.springmvc.support;

import org.springframework.web.method.support.HandlerMethodReturnValueHandler;

/**
 * Marker: beans of this type are added to the adapter's customReturnValueHandlers.
 */
public interface RegisterableHandlerMethodReturnValueHandler extends HandlerMethodReturnValueHandler {

}
