/*
 * Builds the column list of a third-party dataset from the field definitions of the service whose
 * key is in FROM_, loaded through the IServiceService bean.
 */
package com.lc.ibps.form.data.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IServiceService;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;

/**
 * thirdparty 类型：服务 FROM_ 定义中的字段（ServicePo.fields）
 */
public class ThirdpartyDatasetBuilderStrategy extends AbstractDatasetBuilderStrategy {

	@Override
	@SuppressWarnings("rawtypes")
	protected List<Column> getColumns() throws Exception {
		APIResult<ServicePo> result = AppUtil.getBean(IServiceService.class).loadByKey(datasetPo.getFrom());
		// A failed lookup stops tree building, with the service's cause as the message.
		if (!result.isSuccess()) {
			throw new BaseException(result.getCause());
		}
		List<Column> columns = new ArrayList<>();
		List<Map> fields = JacksonUtil.getDTOList(result.getData().getFields(), Map.class);
		// Absent fields give an empty list, so the tree then holds only its root node.
		if (fields != null) {
			for (Map f : fields) {
				// Each entry's name, type and label become a column with precision 0. The label
				// goes into the comment slot, which the tree uses as the display label; non-string
				// values would fail the casts.
				columns.add(new Column((String) f.get("name"), (String) f.get("type"), 0, (String) f.get("label")));
			}
		}
		return columns;
	}

}
