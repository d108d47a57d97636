/*
 * JdbcTemplate lookups of business-object definitions by id, by code and version, or by parent.
 * Single-row lookups pass through first, which also fills a missing data-source alias with the
 * default one.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.util.PoRowMapper;

/**
 * 业务对象定义
 */
@Repository
public class BoDefRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;

	public BoDefPo get(String id) {
		return first(jdbcTemplate.query("SELECT * FROM IBPS_BO_DEF WHERE ID_ = ?", new PoRowMapper<BoDefPo>(BoDefPo.class), id));
	}

	/**
	 * Same as get: the definition id is the row id.
	 */
	public BoDefPo getByDefId(String defId) {
		return get(defId);
	}

	public BoDefPo getByCode(String code, Integer version) {
		return first(jdbcTemplate.query("SELECT * FROM IBPS_BO_DEF WHERE CODE_ = ? AND VERSION_ = ?", new PoRowMapper<BoDefPo>(BoDefPo.class), code, version));
	}

	/**
	 * 子定义
	 */
	public List<BoDefPo> findByParentId(String parentId) {
		// Returns rows directly, bypassing first, so children keep an empty dsAlias as stored.
		// Ordered by code.
		return jdbcTemplate.query("SELECT * FROM IBPS_BO_DEF WHERE PARENT_ID_ = ? ORDER BY CODE_", new PoRowMapper<BoDefPo>(BoDefPo.class), parentId);
	}

	/**
	 * 第一个定义；未设数据源别名的取默认数据源别名
	 */
	private static BoDefPo first(List<BoDefPo> list) {
		BoDefPo po = PoRowMapper.first(list);
		// The alias is set on the returned object itself, so callers see the default alias on
		// every get and getByCode result.
		if (po != null && BeanUtils.isEmpty(po.getDsAlias())) {
			po.setDsAlias(DataSourceUtil.getDefaultDsAlias());
		}
		return po;
	}

}
