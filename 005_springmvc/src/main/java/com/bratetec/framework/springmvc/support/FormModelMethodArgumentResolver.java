/*
 * Resolves controller parameters marked with @FormModel by delegating to Spring's servlet
 * model-attribute processor. For each such parameter it builds a ModelAttribute annotation whose
 * value is the FormModel name. It wraps the parameter so the added annotation appears among its
 * annotations. The processor then binds request parameters and stores the result under that name,
 * for example @FormModel("user") stores it as "user".
 */
package com.bratetec.framework.springmvc.support;

import java.lang.annotation.Annotation;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.ServletModelAttributeMethodProcessor;

/**
 * &#064;FormModel("x") 参数解析：如同 &#064;ModelAttribute("x") 绑定请求参数，并以名称 x 放入模型<br/>
 * 作为Registerable Bean 由 MethodArgumentResolverAndReturnValueHandlerRegister 注册
 */
public class FormModelMethodArgumentResolver implements RegisterableHandlerMethodArgumentResolver {

	private final ServletModelAttributeMethodProcessor processor = new ServletModelAttributeMethodProcessor(false);

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(FormModel.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		String name = parameter.getParameterAnnotation(FormModel.class).value();
		// Synthesizes a ModelAttribute whose value is the FormModel name. Its other attributes
		// keep their defaults.
		final Annotation modelAttribute = AnnotationUtils.synthesizeAnnotation(
				Collections.<String, Object>singletonMap("value", name), ModelAttribute.class, null);
		// 以同名的 @ModelAttribute 交给Spring的模型属性解析
		MethodParameter named = new MethodParameter(parameter) {
			@Override
			public Annotation[] getParameterAnnotations() {
				// Adds the synthesized annotation after the parameter's real ones, so the
				// processor reads the model name from it.
				return ArrayUtils.add(super.getParameterAnnotations(), modelAttribute);
			}
		};
		return processor.resolveArgument(named, mavContainer, webRequest, binderFactory);
	}
}
