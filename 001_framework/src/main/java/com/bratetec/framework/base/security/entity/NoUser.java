package com.bratetec.framework.base.security.entity;

/**
 * 未登录（无安全模块）时的用户
 */
public class NoUser implements IUser {

}
