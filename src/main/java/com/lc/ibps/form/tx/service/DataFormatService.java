/*
 * Migrates stored form definitions to the newer collapse and steps layout. formatCollapse loads
 * every definition, parses its JSON, lets the recursive format rewrite the field tree in place,
 * and writes back only the forms that changed, all within one transaction.
 */
package com.lc.ibps.form.tx.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormDefRepository;

/**
 * 表单定义数据格式处理
 */
@Service
public class DataFormatService {

	private static final Logger logger = LoggerFactory.getLogger(DataFormatService.class);

	@Resource
	private FormDefRepository formDefRepository;

	/**
	 * 折叠面板、步骤条改为新布局：每个 collapse、steps 字段（任一层），把 field_options.items
	 * 中每项的 fields 依项的顺序接到自身 fields 末尾，并从该项删去 fields，项的其他内容不变。
	 * 只保存有改动的表单；项中已无 fields 的表单不动，故再次处理不改任何表单。
	 */
	@Transactional
	public void formatCollapse() {
		int count = 0;
		for (FormDefPo formDef : formDefRepository.findAll()) {
			// Data that parses to null is skipped, along with any form that has no fields list.
			Map<String, Object> form = JacksonUtil.toMap(formDef.getData());
			if (form != null && format(MapUtil.get(form, "fields"))) {
				// The whole modified tree is serialised again and replaces the stored data.
				formDefRepository.updateData(formDef.getId(), JacksonUtil.toJsonString(form));
				count++;
			}
		}
		logger.info("formatCollapse: {} form(s) changed", count);
	}

	private boolean format(List<Map<String, Object>> fields) {
		boolean changed = false;
		// A field without a fields list ends the recursion.
		if (fields == null) {
			return false;
		}
		for (Map<String, Object> field : fields) {
			String type = MapUtil.getString(field, "field_type");
			List<Map<String, Object>> items = MapUtil.get(MapUtil.get(field, "field_options"), "items");
			// Only collapse and steps fields that have an items list are rewritten.
			if (("collapse".equals(type) || "steps".equals(type)) && items != null) {
				for (Map<String, Object> item : items) {
					List<Map<String, Object>> children = MapUtil.get(item, "fields");
					// Items that no longer hold fields are left alone, which is why a second run
					// changes nothing.
					if (children != null) {
						item.remove("fields");
						// Creates the field's own fields list if it has none yet.
						field.computeIfAbsent("fields", k -> new ArrayList<Object>());
						// Children are appended in item order; for example, existing [x] with
						// items A [a1] and B [b1, b2] becomes [x, a1, b1, b2].
						MapUtil.<List<Map<String, Object>>>get(field, "fields").addAll(children);
						changed = true;
					}
				}
			}
			// Recursion also covers the children just moved up, so nested collapse or steps fields
			// inside them are handled in the same pass.
			changed |= format(MapUtil.get(field, "fields"));
		}
		return changed;
	}

}
