/*
 * Maps a dataset type string to a new strategy instance. Each strategy keeps its own datasetPo, so
 * a fresh instance per call keeps different datasets from sharing state.
 */
package com.lc.ibps.form.data.strategy;

import com.lc.ibps.api.form.constants.DatasetType;

/**
 * 按数据集类型取构建策略（每次新建）
 */
public class DatasetBuilderStrategyFactory {

	public static IDatasetBuilderStrategy get(String type) {
		if (DatasetType.TABLE.key().equals(type)) {
			return new TableDatasetBuilderStrategy();
		}
		if (DatasetType.VIEW.key().equals(type)) {
			return new ViewDatasetBuilderStrategy();
		}
		if (DatasetType.SQL.key().equals(type)) {
			return new SqlDatasetBuilderStrategy();
		}
		if (DatasetType.THIRD_PARTY.key().equals(type)) {
			return new ThirdpartyDatasetBuilderStrategy();
		}
		// Null and unknown types end here; calling equals on the constant keeps a null type from
		// throwing earlier.
		throw new IllegalArgumentException("Unknown dataset type: " + type);
	}

}
