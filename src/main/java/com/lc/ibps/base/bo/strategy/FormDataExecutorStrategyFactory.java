/*
 * Exposes one shared, stateless strategy object that reads execution switches from a form's
 * options JSON. The only switch read here is esSyncOnline.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

/**
 * 表单数据执行策略：读取表单选项（见 JacksonFormDefDataBuilder.buildFormOptionData）中的执行开关
 */
public class FormDataExecutorStrategyFactory {

	private static final FormDataExecutorStrategy STRATEGY = new FormDataExecutorStrategy();

	public static FormDataExecutorStrategy get() {
		return STRATEGY;
	}

	public static class FormDataExecutorStrategy {

		/**
		 * 表单选项 esSyncOnline 为 true 时开启搜索索引在线同步，缺省关闭
		 */
		public boolean isOpenEsSyncOnline(String formOptions) {
			// Options that are empty or not a JSON object give a null map, so the switch reads as
			// off. A JSON true or the text "TRUE" gives true, because parseBoolean ignores case
			// and a Boolean value's toString is "true".
			return Boolean.parseBoolean(MapUtil.getString(JacksonUtil.isJsonObject(formOptions) ? JacksonUtil.toMap(formOptions) : null, "esSyncOnline"));
		}

	}

}
