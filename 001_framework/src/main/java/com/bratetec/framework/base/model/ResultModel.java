/*
 * Carries an integer result code and a list of error messages as a mutable bean; the list stays
 * null until setErrMsgList is called.
 */
package com.bratetec.framework.base.model;

import java.util.List;

/**
 * 异步操作结果：结果码及错误消息
 */
public class ResultModel {

	private int resultCode;

	private List<String> errMsgList;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public List<String> getErrMsgList() {
		return errMsgList;
	}

	public void setErrMsgList(List<String> errMsgList) {
		this.errMsgList = errMsgList;
	}
}
