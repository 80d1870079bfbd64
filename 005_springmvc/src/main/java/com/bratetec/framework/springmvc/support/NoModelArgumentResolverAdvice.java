/*
 * After an argument is resolved, removes that parameter's attribute from the model when the
 * parameter carries @NoModel. The attribute name defaults to the one ModelFactory derives from the
 * parameter, but the annotations configured through setAnnotationModelNames can supply it instead
 * from one of their members. setAnnotationModelNames must be called before afterResolveArgument,
 * because the lookup map is only created there.
 */
package com.bratetec.framework.springmvc.support;

import com.bratetec.framework.springmvc.support.adapter.HandlerMethodArgumentResolverAdvice;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.annotation.ModelFactory;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 标记不添加模型数据处理类<br/>
 */

public class NoModelArgumentResolverAdvice implements HandlerMethodArgumentResolverAdvice {

	private Map<Class<Annotation>, String> annotations;

	@SuppressWarnings("unchecked")
	public void setAnnotationModelNames(String[] annotationModelNames) {
		annotations = new HashMap<Class<Annotation>, String>();
		if (annotationModelNames != null && annotationModelNames.length > 0) {
			for (String annotationModelName : annotationModelNames) {
				// Each entry is a class name optionally followed by '#' and a member:
				// "FormModel#value" names member value, and with no '#' the member is value; the
				// limit of 2 leaves any later '#' in the member part.
				String[] parts = annotationModelName.split("\\#", 2);
				String className = parts[0];
				String property = "value";
				if (parts.length > 1) {
					property = parts[1];
				}
				try {
					Class<?> clazz = Class.forName(className);
					if (clazz.isAnnotation()) {
						annotations.put((Class<Annotation>) clazz, property);
					}
				} catch (Exception e) {
					// Classes that fail to load are skipped silently, as are loaded classes that
					// are not annotations.
					continue;
				}
			}
		}
	}

	@Override
	public void beforeResolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
		// do nothing
	}

	@Override
	public void afterResolveArgument(Object argument, MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
		if (parameter.hasParameterAnnotation(NoModel.class)) {
			String name = ModelFactory.getNameForParameter(parameter);
			for (Class<Annotation> annotationType : annotations.keySet()) {
				Annotation annotation = parameter.getParameterAnnotation(annotationType);
				if (annotation == null) {
					continue;
				}
				try {
					// The first configured annotation found on the parameter whose member can be
					// read supplies the name; HashMap iteration order is unspecified, so which one
					// wins among several is too.
					Method method = annotation.annotationType().getMethod(annotations.get(annotationType));
					name = (String) method.invoke(annotation);
					break;
				} catch (Exception e) {
					// try the next configured annotation
				}
			}
			mavContainer.getModel().remove(name);
		}
	}
}
