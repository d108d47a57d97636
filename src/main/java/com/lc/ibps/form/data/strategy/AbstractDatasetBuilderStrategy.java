/*
 * Turns a dataset and the columns a subclass supplies into a flat tree list: one root node for the
 * dataset, followed by one node per column. setDatasetPo must be called before getTree, which
 * reads the stored po and then calls getColumns.
 */
package com.lc.ibps.form.data.strategy;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;

/**
 * 由字段列表构建树：根节点为数据集，其下每个字段一个节点
 */
public abstract class AbstractDatasetBuilderStrategy implements IDatasetBuilderStrategy {

	protected DatasetPo datasetPo;

	@Override
	public void setDatasetPo(DatasetPo datasetPo) {
		this.datasetPo = datasetPo;
	}

	/**
	 * 数据集的字段
	 */
	protected abstract List<Column> getColumns() throws Exception;

	@Override
	public List<DatasetTreeVo> getTree() throws Exception {
		String key = datasetPo.getKey();
		List<DatasetTreeVo> tree = new ArrayList<>();
		// The root is named after FROM_ when it is set, otherwise after the key.
		String rootName = StringUtil.isEmpty(datasetPo.getFrom()) ? key : datasetPo.getFrom();
		tree.add(new DatasetTreeVo(key, "0", rootName, datasetPo.getName(), datasetPo.getType()));
		for (Column c : getColumns()) {
			// Column nodes get the id key.column and refer to the dataset key. The comment is the
			// label, falling back to the column name: key ds1, column age, no comment gives id
			// ds1.age and label age.
			String label = StringUtil.isEmpty(c.getComment()) ? c.getName() : c.getComment();
			tree.add(new DatasetTreeVo(key + "." + c.getName(), key, c.getName(), label, c.getColumnType()));
		}
		return tree;
	}

}
