/*
 * Request to copy a dataset: the id of the source and the key and name for the copy.
 */
package com.lc.ibps.form.vo;

/**
 * 数据集复制：源数据集 id 与新的 key、名称
 */
public class DatasetCopyVo {

	/**
	 * Names the dataset to copy from.
	 */
	private String datasetId;
	private String datasetKey;
	private String datasetName;

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

}
