/*
 * Base class for service endpoints: a request goes through getQueryFilter into a QueryFilter, the
 * service's list comes back through getAPIPageList with its paging numbers, and failures are
 * recorded with setExceptionResult. getRequest and getResponse reach the servlet objects bound to
 * the current thread.
 */
package com.lc.ibps.cloud.provider;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIRequestSort;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 服务提供者基类：日志、异常结果、查询过滤器与分页列表
 */
public class GenericProvider {

	/**
	 * getClass makes the logger carry the name of the concrete subclass.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 设置异常结果：状态码、消息，异常信息作为 cause，并记录日志
	 */
	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		result.setState(state);
		result.setMessage(message);
		// The cause is the exception's message, which may be null.
		result.setCause(e.getMessage());
		logger.error(message, e);
	}

	/**
	 * 由请求的参数、排序与分页构建查询过滤器；无分页时查全部
	 */
	protected QueryFilter getQueryFilter(APIRequest request) {
		// Paging numbers are passed on unchecked; only a missing requestPage yields the null page.
		Page page = request.getRequestPage() == null ? null : new DefaultPage(request.getRequestPage().getPageNo(), request.getRequestPage().getLimit());
		return getQueryFilter(request.getParameters(), request.getSorts(), page);
	}

	/**
	 * {@code Q^} 开头的参数成为条件，其余为普通参数
	 */
	protected QueryFilter getQueryFilter(List<APIRequestParameter> parameters, List<APIRequestSort> sorts, Page page) {
		QueryFilter queryFilter = new QueryFilter();
		if (parameters != null) {
			for (APIRequestParameter p : parameters) {
				// Parameters lacking a key or value, or with an empty value, are dropped, so blank
				// form fields add no condition.
				if (p.getKey() == null || p.getValue() == null || p.getValue().isEmpty()) {
					continue;
				}
				if (p.getKey().startsWith("Q^")) {
					queryFilter.addQueryParameter(p.getKey(), p.getValue());
				} else {
					queryFilter.addParamsFilter(p.getKey(), p.getValue());
				}
			}
		}
		if (sorts != null) {
			// Sorts are added in request order.
			sorts.forEach(s -> queryFilter.addSort(s.getField(), s.getOrder()));
		}
		queryFilter.setPage(page);
		return queryFilter;
	}

	/**
	 * 列表包装为分页列表；非分页查询的结果视为一页
	 */
	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		APIPageList<T> pageList = new APIPageList<T>();
		pageList.setDataResult(list);
		if (list instanceof PageList) {
			pageList.setPageResult(((PageList<T>) list).getPageResult());
		} else {
			// Example: a plain list of 7 rows becomes page 1, limit 7, total 7, which is one page;
			// a null list becomes (1, 0, 0), also one page since its limit is 0.
			int size = list == null ? 0 : list.size();
			pageList.setPageResult(new PageResult(1, size, size));
		}
		return pageList;
	}

	protected HttpServletRequest getRequest() {
		// currentRequestAttributes throws IllegalStateException when no request is bound to this
		// thread.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

}
