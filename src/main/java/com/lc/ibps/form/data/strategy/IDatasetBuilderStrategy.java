/*
 * Defines per-type field tree builders: setDatasetPo supplies the dataset, and getTree then builds
 * the tree from it.
 */
package com.lc.ibps.form.data.strategy;

import java.util.List;

import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;

/**
 * 按数据集类型构建字段树
 */
public interface IDatasetBuilderStrategy {

	void setDatasetPo(DatasetPo datasetPo);

	/**
	 * 字段树（格式见 DatasetTreeVo）
	 */
	List<DatasetTreeVo> getTree() throws Exception;

}
