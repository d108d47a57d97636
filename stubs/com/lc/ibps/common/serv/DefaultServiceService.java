package com.lc.ibps.common.serv;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IServiceService;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;

/**
 * Stand-in for the platform's service registry: service definitions in table IBPS_SERVICE.
 */
@Service
public class DefaultServiceService implements IServiceService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	private final PoRowMapper<ServicePo> rowMapper = new PoRowMapper<ServicePo>(ServicePo.class);

	@Override
	public APIResult<ServicePo> loadByKey(String key) {
		APIResult<ServicePo> result = new APIResult<>();
		List<ServicePo> list = jdbcTemplate.query("SELECT * FROM IBPS_SERVICE WHERE KEY_ = ?", rowMapper, key);
		if (list.isEmpty()) {
			result.setState(404);
			result.setMessage("Service not found");
			result.setCause("Service not found: " + key);
		} else {
			result.setData(list.get(0));
		}
		return result;
	}

	@Override
	public APIResult<APIPageList<ServicePo>> query(APIRequest request) {
		QueryFilter filter = new QueryFilter();
		for (APIRequestParameter p : request.getParameters()) {
			if (StringUtil.isNotEmpty(p.getValue())) {
				boolean name = "NAME_".equals(p.getKey());
				filter.addFilterWithRealValue(p.getKey(), name ? "%" + p.getValue() + "%" : p.getValue(), p.getValue(), name ? QueryOP.LIKE : QueryOP.EQUAL);
			}
		}
		filter.addSort("NAME_", "ASC");
		APIPageList<ServicePo> page = new APIPageList<>();
		page.setDataResult(filter.query(jdbcTemplate, "SELECT * FROM IBPS_SERVICE", rowMapper));
		APIResult<APIPageList<ServicePo>> result = new APIResult<>();
		result.setData(page);
		return result;
	}

}
