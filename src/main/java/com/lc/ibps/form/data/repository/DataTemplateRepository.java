package com.lc.ibps.form.data.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;

/**
 * 数据模板仓库（表 IBPS_DATA_TEMPLATE）
 */
@Repository
public class DataTemplateRepository {

	@Resource
	protected JdbcTemplate jdbcTemplate;

	protected final PoRowMapper<DataTemplatePo> rowMapper = new PoRowMapper<DataTemplatePo>(DataTemplatePo.class);

	public DataTemplatePo getByKey(String key) {
		return first(jdbcTemplate.query("SELECT * FROM IBPS_DATA_TEMPLATE WHERE KEY_ = ?", rowMapper, key));
	}

	protected static DataTemplatePo first(List<DataTemplatePo> list) {
		return list.isEmpty() ? null : list.get(0);
	}

}
