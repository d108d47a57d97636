package com.lc.ibps.org.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 替代平台组织服务：用户属于哪些参与者（角色、组织……）取自表 IBPS_PARTY_MEMBER
 */
@Service
public class PartyEntityService implements IPartyEntityService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public APIResult<List<Boolean>> checkIfContain(PartyEntityCheckVo vo) {
		Set<String> parties = new HashSet<String>();
		if (vo.getUserId() != null) {
			parties.add("user:" + vo.getUserId());
			parties.addAll(jdbcTemplate.queryForList("SELECT PARTY_TYPE_ || ':' || PARTY_ID_ FROM IBPS_PARTY_MEMBER WHERE USER_ID_ = ?", String.class, vo.getUserId()));
		}
		List<Boolean> contains = new ArrayList<Boolean>();
		for (Map<String, String> source : vo.getSource()) {
			contains.add(contains(source, parties));
		}
		APIResult<List<Boolean>> result = new APIResult<List<Boolean>>();
		result.setData(contains);
		return result;
	}

	private boolean contains(Map<String, String> source, Set<String> parties) {
		for (Map.Entry<String, String> entry : source.entrySet()) {
			if ("all".equals(entry.getKey())) {
				return true;
			}
			for (String id : String.valueOf(entry.getValue()).split(",")) {
				if (parties.contains(entry.getKey() + ":" + id.trim())) {
					return true;
				}
			}
		}
		return false;
	}

}
