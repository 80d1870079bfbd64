package com.bratetec.framework.base.security.entity;

/**
 * 当前登录用户
 */
public interface IUser {

}
