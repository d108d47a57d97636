/*
 * JdbcTemplate lookups of attribute-to-column links for a definition, mapped with PoRowMapper.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.db.util.PoRowMapper;

/**
 * 业务对象属性字段关联
 */
@Repository
public class BoAttrColumnRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Ordered by SN_, so columns come out in the same order in insert statements and data maps.
	 */
	public List<BoAttrColumnPo> findByDefId(String defId) {
		return jdbcTemplate.query("SELECT * FROM IBPS_BO_ATTR_COLUMN WHERE DEF_ID_ = ? ORDER BY SN_",
				new PoRowMapper<BoAttrColumnPo>(BoAttrColumnPo.class), defId);
	}

	public BoAttrColumnPo getByDefIdAttrCode(String defId, String attrCode) {
		// Only the first matching row is kept; what comes back when none match depends on
		// PoRowMapper.first.
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_BO_ATTR_COLUMN WHERE DEF_ID_ = ? AND ATTR_CODE_ = ?",
				new PoRowMapper<BoAttrColumnPo>(BoAttrColumnPo.class), defId, attrCode));
	}

}
