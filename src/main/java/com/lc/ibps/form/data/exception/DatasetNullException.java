/*
 * A checked exception carrying only a message, raised by Dataset.copy when the id matches no
 * dataset.
 */
package com.lc.ibps.form.data.exception;

/**
 * 数据集不存在
 */
public class DatasetNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatasetNullException(String message) {
		super(message);
	}

}
