package com.lc.ibps.common.api;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;

/**
 * Stand-in for the platform's service registry (third-party service definitions), kept in table IBPS_SERVICE.
 */
public interface IServiceService {

	/**
	 * The service with this key; an unknown key answers state 404 with the key in the cause.
	 */
	APIResult<ServicePo> loadByKey(String key);

	/**
	 * Services by the request's parameters: NAME_ matches by part of the name, other columns by equality.
	 */
	APIResult<APIPageList<ServicePo>> query(APIRequest request);

}
