/*
 * Serialisable result holder pairing an error code with a delay. Both start at 0 unless set
 * through the two-argument constructor or the setters.
 */
package com.game.count.platform.bean;

import java.io.Serializable;

/**
 * 
 * 结果返回bean
 * 
 */
public class ResultBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int error_code;// 错误码
	private int delay = 0;

	public ResultBean() {
		super();
	}

	public ResultBean(int error_code, int delay) {
		super();
		this.error_code = error_code;
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	public int getError_code() {
		return error_code;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
}
