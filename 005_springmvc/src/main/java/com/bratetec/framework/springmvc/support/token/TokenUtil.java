/*
 * Keeps one token per HTTP session under a single attribute key. saveToken or generateToken stores
 * a string there, replacing any earlier one. validateToken checks it against the request parameter
 * and removes it on a match, so a stored token passes only once. getSession() creates a session
 * when none exists.
 */
package com.bratetec.framework.springmvc.support.token;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * @description
 *      token 存取、生成、校验 辅助类
 * 
 */

public class TokenUtil {

    public static String TOKEN_REQUEST_NAME = "_token";

    public static String TOKEN_STORE_NAME = "com.bratetec.framework.tokens";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成一个指定长度的随机字符串
     * 
     * @param length
     * @return
     */
    public static String generateRandomString(int length) {
        // With letters true, numbers false and no character set, the result contains only letters,
        // drawn with the shared SecureRandom.
        return RandomStringUtils.random(length, 0, 0, true, false, null, RANDOM);
    }

    /**
     * 存储token字符串到session中，如果已存在则覆盖
     * 
     * @param request
     * @param token
     */
    public static void saveToken(HttpServletRequest request, String token) {
        request.getSession().setAttribute(TOKEN_STORE_NAME, token);
    }

    /**
     * 删除session中的token字符串
     * 
     * @param request
     */
    public static void removeToken(HttpServletRequest request) {
        request.getSession().removeAttribute(TOKEN_STORE_NAME);
    }

    /**
     * 生成token字符串，并存储到session中，如果已存在则覆盖
     * 
     * @param request
     */
    public static void generateToken(HttpServletRequest request) {
        String token = generateRandomString(32);
        request.getSession().setAttribute(TOKEN_STORE_NAME, token);
    }
    
    /**
     * 获取session中的token字符串
     * @param request
     * @return
     */
    public static String getStoreToken(HttpServletRequest request) {
        return (String) request.getSession().getAttribute(TOKEN_STORE_NAME);
    }


    /**
     * 校验token
     * 
     * @param request
     */
    public static synchronized boolean validateToken(HttpServletRequest request) {

        // The static lock covers the read, the compare and the remove, so two concurrent
        // validations cannot both match the same stored token.
        String serverToken = (String) request.getSession().getAttribute(TOKEN_STORE_NAME);
        if (serverToken == null) {
            return false;
        }

        String clientToken = request.getParameter(TOKEN_REQUEST_NAME);
        if (clientToken == null) {
            return false;
        }

        if (!serverToken.equals(clientToken)) {
            return false;
        }

        // Example: a stored abc and a parameter abc return true and clear the token; resubmitting
        // the same form then finds nothing stored and gets false.
        request.getSession().removeAttribute(TOKEN_STORE_NAME);

        return true;
    }
}
