/*
 * Declares the POST endpoints under /data/dataset that change datasets: save, copy through a
 * DatasetCopyVo, batch removal by id, and batch category assignment. It shares its base path with
 * IDatasetService, whose sub-paths differ from these. All four answer with APIResult<Void>, and
 * remove and setCategory also declare a checked Exception.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.vo.DatasetCopyVo;

/**
 * 数据集管理接口
 */
@RequestMapping("/data/dataset")
public interface IDatasetMgrService {

	@ResponseBody
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	APIResult<Void> save(DatasetPo datasetPo);

	@ResponseBody
	@RequestMapping(value = "/copy", method = RequestMethod.POST)
	APIResult<Void> copy(DatasetCopyVo datasetCopyVo);

	@ResponseBody
	@RequestMapping(value = "/remove", method = RequestMethod.POST)
	APIResult<Void> remove(String[] datasetIds) throws Exception;

	@ResponseBody
	@RequestMapping(value = "/setCategory", method = RequestMethod.POST)
	APIResult<Void> setCategory(String typeId, String[] datasetIds) throws Exception;

}
