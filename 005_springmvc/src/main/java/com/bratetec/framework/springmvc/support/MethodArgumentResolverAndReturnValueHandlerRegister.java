/*
 * Bean post-processor that, while Spring prepares property values for the bean whose name equals
 * RequestMappingHandlerAdapter's fully qualified class name, merges every context bean of the two
 * Registerable types into that bean's customArgumentResolvers and customReturnValueHandlers lists.
 * setApplicationContext must have run first, since both register methods look up beans through the
 * stored context. When a list property is absent, a new list is created and added, which relies on
 * pvs being a MutablePropertyValues. Beans that implement Ordered are inserted at their order
 * value used as a list index when it fits the current list; all others are appended.
 */
package com.bratetec.framework.springmvc.support;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

public class MethodArgumentResolverAndReturnValueHandlerRegister extends InstantiationAwareBeanPostProcessorAdapter
		implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	@Override
	public PropertyValues postProcessPropertyValues(PropertyValues pvs, PropertyDescriptor[] pds, Object bean,
			String beanName) throws BeansException {
		// Matching is by bean name, not type, so only an adapter declared under the adapter's
		// fully qualified class name as its id is changed; every other bean's values pass through
		// untouched.
		if (beanName.equals(RequestMappingHandlerAdapter.class.getName())) {
			registerMethodArgumentResolvers(pvs);
			registerReturnValueHandlers(pvs);
			return pvs;
		}
		return pvs;
	}

	@SuppressWarnings("unchecked")
	private void registerReturnValueHandlers(PropertyValues pvs) {
		Map<String, RegisterableHandlerMethodReturnValueHandler> handlerMap = applicationContext
				.getBeansOfType(RegisterableHandlerMethodReturnValueHandler.class);
		PropertyValue pv = pvs.getPropertyValue("customReturnValueHandlers");
		if (pv == null) {
			pv = new PropertyValue("customReturnValueHandlers", new ArrayList<HandlerMethodReturnValueHandler>());
			((MutablePropertyValues) pvs).addPropertyValue(pv);
		}
		// The cast assumes any existing value is a modifiable List; it is changed in place, so the
		// additions travel with the property value.
		List<HandlerMethodReturnValueHandler> handlers = (List<HandlerMethodReturnValueHandler>) pv.getValue();
		for (HandlerMethodReturnValueHandler handler : handlerMap.values()) {
			// The equals-based check keeps a handler that is already configured from being added a
			// second time.
			if (!handlers.contains(handler)) {
				if (handler instanceof Ordered) {
					int order = ((Ordered) handler).getOrder();
					// The index is checked against the list as it grows: with two entries present,
					// order 1 inserts between them, while order 5 or -1 appends. The final order
					// therefore also depends on the iteration order of the bean map.
					if (order >= 0 && order < handlers.size()) {
						handlers.add(order, handler);
					} else {
						handlers.add(handler);
					}
				} else {
					handlers.add(handler);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void registerMethodArgumentResolvers(PropertyValues pvs) {
		Map<String, RegisterableHandlerMethodArgumentResolver> resolverMap = applicationContext
				.getBeansOfType(RegisterableHandlerMethodArgumentResolver.class);
		PropertyValue pv = pvs.getPropertyValue("customArgumentResolvers");
		if (pv == null) {
			pv = new PropertyValue("customArgumentResolvers", new ArrayList<HandlerMethodArgumentResolver>());
			((MutablePropertyValues) pvs).addPropertyValue(pv);
		}
		List<HandlerMethodArgumentResolver> resolvers = (List<HandlerMethodArgumentResolver>) pv.getValue();
		for (HandlerMethodArgumentResolver resolver : resolverMap.values()) {
			if (!resolvers.contains(resolver)) {
				if (resolver instanceof Ordered) {
					int order = ((Ordered) resolver).getOrder();
					// Same index rule as for return value handlers: an order outside 0 to size-1
					// appends.
					if (order >= 0 && order < resolvers.size()) {
						resolvers.add(order, resolver);
					} else {
						resolvers.add(resolver);
					}
				} else {
					resolvers.add(resolver);
				}
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
