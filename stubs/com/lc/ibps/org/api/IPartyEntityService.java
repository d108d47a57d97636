package com.lc.ibps.org.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 替代平台组织服务（参与者）：成员关系存于表 IBPS_PARTY_MEMBER
 */
public interface IPartyEntityService {

	/**
	 * 对 source 每项（参与者类型 → 逗号分隔的ID；类型 all 为所有人，user 为用户本身，其它类型查成员关系）
	 * 答用户是否属于其中任一参与者
	 */
	APIResult<List<Boolean>> checkIfContain(PartyEntityCheckVo partyEntityCheckVo);

}
