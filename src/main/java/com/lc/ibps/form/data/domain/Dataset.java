/*
 * Writes datasets through DatasetRepository. save inserts under a generated id when the id is
 * blank and updates otherwise, and copy loads an existing row and inserts it again under a new id,
 * key and name. Two loops delete or recategorize datasets by id. None of these methods declares
 * @Transactional itself.
 */
package com.lc.ibps.form.data.domain;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.data.exception.DatasetNullException;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.repository.DatasetRepository;

/**
 * 数据集的保存、复制、删除与分类
 */
@Service
public class Dataset {

	@Resource
	private DatasetRepository datasetRepository;

	/**
	 * 无 id 时新建（生成 id），否则更新
	 */
	public void save(DatasetPo po) {
		// Unlike DataTemplate.save, a non-blank id goes straight to update, with no lookup first.
		if (StringUtil.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
			datasetRepository.insert(po);
		} else {
			datasetRepository.update(po);
		}
	}

	/**
	 * 以已有数据集为样本，新建给定 key 与名称的数据集
	 */
	public void copy(String datasetId, String datasetKey, String datasetName) throws DatasetNullException {
		DatasetPo po = datasetRepository.get(datasetId);
		if (po == null) {
			throw new DatasetNullException("dataset not found: " + datasetId);
		}
		// The loaded entity is reused, so every other column of the source is copied unchanged.
		po.setId(UniqueIdUtil.getId());
		po.setKey(datasetKey);
		po.setName(datasetName);
		datasetRepository.insert(po);
	}

	public void deleteByIds(String[] ids) {
		for (String id : ids) {
			datasetRepository.remove(id);
		}
	}

	public void updateDefineType(String typeId, List<String> ids) {
		for (String id : ids) {
			// The repository takes the dataset id first and the category second.
			datasetRepository.updateCategory(id, typeId);
		}
	}

}
