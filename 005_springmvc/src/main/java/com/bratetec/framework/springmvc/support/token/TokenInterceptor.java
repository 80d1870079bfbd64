/*
 * Enforces the Token annotation around handler calls. preHandle first rejects a request whose
 * submitted token fails validation, then stores a fresh token when generation is asked for.
 * postHandle then puts that stored token into the view model. Both callbacks look the annotation
 * up again through getToken.
 */
package com.bratetec.framework.springmvc.support.token;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * &#064;Token 处理（方法上的优先于类上的）：validate 时请求参数 _token 须与session中的token一致（用后即删），
 * 否则以 403 拒绝；generate 时生成新token存入session，并以 _token 提供给视图
 */
public class TokenInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		Token token = getToken(handler);
		if (token == null) {
			return true;
		}
		// Validation runs before generation, so when both are set the submitted token is checked
		// before a new one replaces it; on failure a 403 is sent and returning false stops the
		// chain.
		if (token.validate() && !TokenUtil.validateToken(request)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "token校验失败，请勿重复提交");
			return false;
		}
		if (token.generate()) {
			TokenUtil.generateToken(request);
		}
		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) {
		Token token = getToken(handler);
		// modelAndView is null when the handler wrote the response itself, so there is no view to
		// receive the token.
		if (token != null && token.generate() && modelAndView != null) {
			modelAndView.addObject(TokenUtil.TOKEN_REQUEST_NAME, TokenUtil.getStoreToken(request));
		}
	}

	private Token getToken(Object handler) {
		if (!(handler instanceof HandlerMethod)) {
			return null;
		}
		HandlerMethod hm = (HandlerMethod) handler;
		Token token = hm.getMethodAnnotation(Token.class);
		// A method-level annotation wins outright; only when it is absent is the bean class
		// searched, and the merged lookup also finds the annotation through meta-annotations.
		return token != null ? token : AnnotatedElementUtils.findMergedAnnotation(hm.getBeanType(), Token.class);
	}
}
