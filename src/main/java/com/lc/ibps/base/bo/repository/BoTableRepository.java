package com.lc.ibps.base.bo.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.db.util.PoRowMapper;

/**
 * 业务对象表定义
 */
@Repository
public class BoTableRepository {

	/**
	 * The join supplies PK_ from the definition so the table's pk is filled; callers append the
	 * condition.
	 */
	private static final String SQL = "SELECT T.*, D.PK_ FROM IBPS_BO_TABLE T JOIN IBPS_BO_DEF D ON T.DEF_ID_ = D.ID_ WHERE ";

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private BoAttrColumnRepository boAttrColumnRepository;

	/**
	 * 按业务对象定义编码和版本取表定义及其字段，找不到时返回 null
	 */
	public BoTablePo getByDefCode(String boCode, Integer boVersion) {
		return withColumns(jdbcTemplate.query(SQL + "D.CODE_ = ? AND D.VERSION_ = ?", new PoRowMapper<BoTablePo>(BoTablePo.class), boCode, boVersion));
	}

	/**
	 * 按业务对象定义ID取表定义及其字段，找不到时返回 null
	 */
	public BoTablePo getByDefId(String defId) {
		return withColumns(jdbcTemplate.query(SQL + "D.ID_ = ?", new PoRowMapper<BoTablePo>(BoTablePo.class), defId));
	}

	private BoTablePo withColumns(List<BoTablePo> list) {
		if (list.isEmpty()) {
			return null;
		}
		// Only the first row is used; its columns come from the attribute links of its defId.
		BoTablePo po = list.get(0);
		po.setColumns(boAttrColumnRepository.findByDefId(po.getDefId()));
		return po;
	}

}
