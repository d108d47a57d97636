/*
 * A mutable options holder for spreadsheet import, with a single boolean flag read and written
 * through a plain getter and setter.
 */
package com.lc.ibps.components.poi.excel.entity;

/**
 * 导入参数：keyIndexVerfiy 为 true（默认）时跳过首列为空的行，为 false 时只跳过整行为空的行
 */
public class ImportParams {

	private boolean keyIndexVerfiy = true;

	public boolean isKeyIndexVerfiy() {
		return keyIndexVerfiy;
	}

	public void setKeyIndexVerfiy(boolean keyIndexVerfiy) {
		this.keyIndexVerfiy = keyIndexVerfiy;
	}

}
