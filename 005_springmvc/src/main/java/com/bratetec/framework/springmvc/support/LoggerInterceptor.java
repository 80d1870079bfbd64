/*
 * Collects handler arguments, marks successful handler completion, and writes one log line after
 * each request whose handler carries an enabled @Logger. afterResolveArgument stores each resolved
 * argument by parameter name in a request-scoped map. postHandle sets a success flag.
 * afterCompletion merges request parameters with that map, chooses the method or class annotation,
 * and has write format and emit the line through the handler class's SLF4J logger. Per-request
 * state lives only in request attributes. The bean itself holds just the SpEL parser and the
 * configured level.
 */
package com.bratetec.framework.springmvc.support;

import com.bratetec.framework.base.annotation.Logger;
import com.bratetec.framework.commons.CesWebUtils;
import com.bratetec.framework.springmvc.support.adapter.HandlerMethodArgumentResolverAdvice;
import com.bratetec.framework.springmvc.web.BaseController;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.expression.MapAccessor;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * &#064;Logger 处理：处理方法执行后按注解（方法上的优先于类上的）写一条SLF4J日志，
 * 日志文本中的 ${表达式} 以处理方法的参数名求值（SpEL），并追加 appendLogger/setLogger 的文本；
 * 每个请求结束时清除 BaseController 的线程日志文本。<br/>
 * 同一个Bean既注册为拦截器，又作为参数解析通知（RequestMappingHandlerAdapterListener.argumentResolverAdvices）收集参数值。
 */
public class LoggerInterceptor implements HandlerInterceptor, HandlerMethodArgumentResolverAdvice {

	/**
	 * Request attribute keys are prefixed with this class's name to avoid clashing with other
	 * attributes.
	 */
	private static final String ARGS_ATTRIBUTE = LoggerInterceptor.class.getName() + ".ARGS";

	private static final String SUCCESS_ATTRIBUTE = LoggerInterceptor.class.getName() + ".SUCCESS";

	/**
	 * Matches ${...} with no nested closing brace. Group 1 is the expression text, for example
	 * "user.name" in "${user.name}".
	 */
	private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]*)\\}");

	private final ExpressionParser parser = new SpelExpressionParser();

	/**
	 * write drops annotated levels that come after this value in the Level enum order.
	 */
	private Logger.Level loggerLevel = Logger.Level.ALL;

	@Value("#{globalConfiguration.loggerLevel}")
	public void setLoggerLevel(String loggerLevel) {
		// A null configuration value keeps the current level. Any other value is trimmed and
		// upper-cased, so " warn " becomes WARN. An unknown name makes valueOf throw.
		if (loggerLevel == null) {
			return;
		}
		this.loggerLevel = Logger.Level.valueOf(loggerLevel.trim().toUpperCase());
	}

	@Override
	public void beforeResolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
		// do nothing
	}

	@Override
	@SuppressWarnings("unchecked")
	public void afterResolveArgument(Object argument, MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
		Map<String, Object> args = (Map<String, Object>) webRequest.getAttribute(ARGS_ATTRIBUTE,
				RequestAttributes.SCOPE_REQUEST);
		// The map is created on the first resolved argument of the request and reused for the
		// rest.
		if (args == null) {
			args = new HashMap<String, Object>();
			webRequest.setAttribute(ARGS_ATTRIBUTE, args, RequestAttributes.SCOPE_REQUEST);
		}
		// Parameter names can be unavailable, for example without debug information. Such
		// arguments are not recorded.
		if (parameter.getParameterName() != null) {
			args.put(parameter.getParameterName(), argument);
		}
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) {
		// Spring calls postHandle only when the handler returned without throwing, so the flag's
		// presence is the first half of the success test.
		request.setAttribute(SUCCESS_ATTRIBUTE, Boolean.TRUE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) {
		try {
			if (handler instanceof HandlerMethod) {
				HandlerMethod hm = (HandlerMethod) handler;
				Logger classLogger = AnnotatedElementUtils.findMergedAnnotation(hm.getBeanType(), Logger.class);
				Logger methodLogger = hm.getMethodAnnotation(Logger.class);
				// The method annotation replaces the class annotation entirely.
				Logger logger = methodLogger != null ? methodLogger : classLogger;
				// Logging requires the chosen annotation's log() to be true. A class-level
				// globaldisable suppresses logging even when the method has its own annotation.
				if (logger != null && logger.log() && (classLogger == null || !classLogger.globaldisable())) {
					boolean success = ex == null && request.getAttribute(SUCCESS_ATTRIBUTE) != null;
					// 以参数名求值，没有该参数时取同名的请求参数
					Map<String, Object> root = new HashMap<String, Object>(CesWebUtils.getParametersStartingWith(request, ""));
					Map<String, Object> args = (Map<String, Object>) request.getAttribute(ARGS_ATTRIBUTE);
					if (args != null) {
						// Added after the request parameters, so an argument overrides a request
						// parameter with the same name.
						root.putAll(args);
					}
					write(hm, logger, classLogger, root, success);
				}
			}
		} finally {
			// Clears the per-thread log text even if logging throws, so a later request on the
			// same thread does not inherit it.
			BaseController.clearLocalLogger();
		}
	}

	private void write(HandlerMethod hm, Logger logger, Logger classLogger, Map<String, Object> args,
			boolean success) {
		Logger.Level level = logger.level();
		// OFF never logs. A level that orders after loggerLevel is also dropped.
		if (level == Logger.Level.OFF || level.compareTo(loggerLevel) > 0) {
			return;
		}
		String model = logger.model();
		// An empty model on the method annotation falls back to the class annotation's model.
		if (model.isEmpty() && classLogger != null) {
			model = classLogger.model();
		}
		StringBuilder local = BaseController.getLocalLogger();
		// For example, model "user", action "save", text "saved ${id}" with id 7, no per-thread
		// text, and success gives "[user][save] saved 7 " followed by opSucess().
		String message = "[" + model + "][" + logger.action() + "] " + evaluate(logger.logger(), args)
				+ (local != null ? local : "") + " " + (success ? logger.opSucess() : logger.opError());
		org.slf4j.Logger log = LoggerFactory.getLogger(hm.getBeanType());
		switch (level) {
		// SLF4J has no fatal level, so FATAL is logged as error.
		case FATAL:
		case ERROR:
			log.error(message);
			break;
		case WARN:
			log.warn(message);
			break;
		case INFO:
			log.info(message);
			break;
		case DEBUG:
			log.debug(message);
			break;
		// Every remaining level, including TRACE, is logged at trace.
		default:
			log.trace(message);
		}
	}

	/**
	 * 以参数名求值每个 ${表达式}，求值失败时保留原文
	 */
	private String evaluate(String text, Map<String, Object> args) {
		// The args map is the root object. MapAccessor lets a bare name such as "id" read
		// args.get("id").
		StandardEvaluationContext context = new StandardEvaluationContext(args);
		context.addPropertyAccessor(new MapAccessor());
		Matcher matcher = EXPRESSION.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String value;
			try {
				// String.valueOf writes a null result as "null".
				value = String.valueOf(parser.parseExpression(matcher.group(1)).getValue(context));
			} catch (RuntimeException e) {
				// A parse or evaluation failure leaves the original "${...}" text in place.
				value = matcher.group();
			}
			// quoteReplacement stops "$" or "\" inside a value from being read as group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		// Copies the text after the last match. With no matches, the text is returned unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}
}
