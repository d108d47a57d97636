/*
 * Stores data templates with their field and tpl child rows, and runs a template's dataset query
 * on the dataset's own data source. query attaches children through loadInternal unless
 * SKIP_INTERNAL is set, while getOne always does; save and remove rewrite the children by template
 * id. queryForList merges parameters, applies the chosen filter set and default sorts, builds the
 * dataset SQL, hides logically deleted rows and always returns a PageList; getTreeData and the
 * cascade methods build on it. Three ThreadLocal flags change behaviour per thread and stay set
 * until their remove method runs.
 */
package com.lc.ibps.form.data.repository;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.form.util.CustomSqlBuilderUtil;
import com.lc.ibps.form.data.helper.JacksonDataTemplateBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DataTemplateVo;
import com.lc.ibps.form.data.persistence.vo.ResponseDataTemplateVo;

/**
 * 数据模板：模板及其字段、模板列表的存取，按模板与数据集查数据，导出 XML
 */
@Repository
public class DataTemplateRepository {

	private static final String SQL = "SELECT * FROM IBPS_DATA_TEMPLATE";
	/**
	 * Per-thread flags set by the setX methods and cleared only by the matching removeX; a flag
	 * left set still applies to later work on the same thread.
	 */
	private static final ThreadLocal<Boolean> SKIP_INTERNAL = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> BUILD_INTERNAL = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> FOR_UPDATE = new ThreadLocal<>();

	/**
	 * Holds the template tables; dataset rows are read through a different template chosen by data
	 * source alias.
	 */
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private DatasetRepository datasetRepository;

	/**
	 * 本线程的 query 不带出字段与模板列表
	 */
	public void setSkipInternal() {
		SKIP_INTERNAL.set(true);
	}

	public void removeSkipInternal() {
		SKIP_INTERNAL.remove();
	}

	/**
	 * 本线程允许 buildInternal 补上字段与模板列表
	 */
	public void setBuildInternal() {
		BUILD_INTERNAL.set(true);
	}

	public void removeBuildInternal() {
		BUILD_INTERNAL.remove();
	}

	/**
	 * Loads children only while BUILD_INTERNAL is set on this thread, e.g. after query ran under
	 * setSkipInternal; otherwise the templates are left unchanged.
	 */
	public void buildInternal(List<DataTemplatePo> pos) {
		if (Boolean.TRUE.equals(BUILD_INTERNAL.get())) {
			pos.forEach(this::loadInternal);
		}
	}

	/**
	 * 本线程按 key 取模板时锁定该行（SELECT ... FOR UPDATE）
	 */
	public void setForUpdate() {
		FOR_UPDATE.set(true);
	}

	public void removeForUpdate() {
		FOR_UPDATE.remove();
	}

	public List<DataTemplatePo> query(QueryFilter queryFilter) {
		List<DataTemplatePo> pos = queryFilter.query(jdbcTemplate, SQL, new PoRowMapper<>(DataTemplatePo.class));
		// Any value other than Boolean.TRUE, null included, loads children, costing two extra
		// queries per template.
		if (!Boolean.TRUE.equals(SKIP_INTERNAL.get())) {
			pos.forEach(this::loadInternal);
		}
		return pos;
	}

	private DataTemplatePo loadInternal(DataTemplatePo po) {
		if (po != null) {
			// Ordering by SN_ returns the rows in the list order that save wrote.
			po.setFields(jdbcTemplate.query("SELECT * FROM IBPS_DATA_TEMPLATE_FIELD WHERE TEMPLATE_ID_ = ? ORDER BY SN_", new PoRowMapper<>(DataTemplateFieldPo.class), po.getId()));
			po.setTplList(jdbcTemplate.query("SELECT * FROM IBPS_DATA_TEMPLATE_TPL WHERE TEMPLATE_ID_ = ? ORDER BY SN_", new PoRowMapper<>(DataTemplateTplPo.class), po.getId()));
		}
		return po;
	}

	private DataTemplatePo getOne(String sql, Object arg) {
		// loadInternal returns a null unchanged, so a missing id or key yields null.
		return loadInternal(PoRowMapper.first(jdbcTemplate.query(sql, new PoRowMapper<>(DataTemplatePo.class), arg)));
	}

	/**
	 * 按ID取模板（含字段与模板列表），找不到时为 null
	 */
	public DataTemplatePo get(String id) {
		return getOne(SQL + " WHERE ID_ = ?", id);
	}

	public DataTemplatePo getById(String id) {
		return get(id);
	}

	public DataTemplatePo getByKey(String key) {
		// The lock clause is added only while FOR_UPDATE is set on this thread.
		return getOne(SQL + " WHERE KEY_ = ?" + (Boolean.TRUE.equals(FOR_UPDATE.get()) ? " FOR UPDATE" : ""), key);
	}

	/**
	 * key 是否已被 id 以外的模板占用
	 */
	public boolean isKeyExists(String key, String id) {
		// A null id is replaced before binding because ID_ <> NULL never matches in SQL and the
		// count would always be zero.
		Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_DATA_TEMPLATE WHERE KEY_ = ? AND ID_ <> ?", Integer.class, key, id == null ? "" : id);
		return count != null && count > 0;
	}

	/**
	 * 新增或更新模板，字段与模板列表整体替换
	 */
	public void save(DataTemplatePo po, boolean isNew) {
		// The argument order fits both statements, with ID_ last as the UPDATE's WHERE value.
		Object[] args = { po.getKey(), po.getName(), po.getType(), po.getShowType(), po.getDatasetKey(), po.getUnique(), po.getCategory(), po.getId() };
		if (isNew) {
			jdbcTemplate.update("INSERT INTO IBPS_DATA_TEMPLATE (KEY_, NAME_, TYPE_, SHOW_TYPE_, DATASET_KEY_, UNIQUE_, CATEGORY_, ID_) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", args);
		} else {
			jdbcTemplate.update("UPDATE IBPS_DATA_TEMPLATE SET KEY_ = ?, NAME_ = ?, TYPE_ = ?, SHOW_TYPE_ = ?, DATASET_KEY_ = ?, UNIQUE_ = ?, CATEGORY_ = ? WHERE ID_ = ?", args);
		}
		// Deleting every child row first makes the inserts below a full replacement; an update
		// with empty lists leaves the template with no fields or tpls.
		removeInternal(po.getId());
		// One counter numbers fields and then tpls: with two fields and one tpl the ids are id-f0,
		// id-f1, id-t2, and SN_ runs 0, 1, 2.
		int sn = 0;
		for (DataTemplateFieldPo f : po.getFields()) {
			jdbcTemplate.update("INSERT INTO IBPS_DATA_TEMPLATE_FIELD (ID_, TEMPLATE_ID_, NAME_, LABEL_, FIELD_TYPE_, FIELD_OPTIONS_, SN_) VALUES (?, ?, ?, ?, ?, ?, ?)",
					po.getId() + "-f" + sn, po.getId(), f.getName(), f.getLabel(), f.getFieldType(), f.getFieldOptions(), sn++);
		}
		for (DataTemplateTplPo t : po.getTplList()) {
			jdbcTemplate.update("INSERT INTO IBPS_DATA_TEMPLATE_TPL (ID_, TEMPLATE_ID_, KEY_, NAME_, TEMPLATE_TYPE_, ATTRS_, DISPLAY_COLUMNS_, FILTER_CONDITIONS_, SORT_COLUMNS_, EXPORT_COLUMNS_, NEED_PAGE_, SN_) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					po.getId() + "-t" + sn, po.getId(), t.getKey(), t.getName(), t.getTemplateType(), t.getAttrs(), t.getDisplayColumns(), t.getFilterConditions(), t.getSortColumns(), t.getExportColumns(), t.getNeedPage(), sn++);
		}
	}

	private void removeInternal(String id) {
		jdbcTemplate.update("DELETE FROM IBPS_DATA_TEMPLATE_FIELD WHERE TEMPLATE_ID_ = ?", id);
		jdbcTemplate.update("DELETE FROM IBPS_DATA_TEMPLATE_TPL WHERE TEMPLATE_ID_ = ?", id);
	}

	public void remove(String id) {
		// Child rows are deleted before the template row itself.
		removeInternal(id);
		jdbcTemplate.update("DELETE FROM IBPS_DATA_TEMPLATE WHERE ID_ = ?", id);
	}

	public void updateCategory(String category, String id) {
		jdbcTemplate.update("UPDATE IBPS_DATA_TEMPLATE SET CATEGORY_ = ? WHERE ID_ = ?", category, id);
	}

	/**
	 * 按 response_data 查模板数据集的数据：请求的条件与分页，选用的过滤条件（filterConditionKey，缺省为第一个），
	 * 请求未给排序时用模板的排序；总是返回带分页结果的 {@link PageList}
	 */
	public List<?> queryForList(ResponseDataTemplateVo vo) {
		Map<String, Object> responseData = vo.getResponseData();
		String datasetKey = MapUtil.getString(responseData, "datasetKey");
		// An unknown dataset key stops the query with IllegalArgumentException.
		DatasetPo dataset = datasetRepository.getDatasetByKey(datasetKey);
		if (dataset == null) {
			throw new IllegalArgumentException("Dataset not found: " + datasetKey);
		}
		QueryFilter queryFilter = vo.getQueryFilter();
		Map<String, Object> params = new LinkedHashMap<>();
		// dynamic_params may be a map or a JSON object string, and any other value adds nothing;
		// request params are put afterwards, so they win on a shared name.
		Object dynamicParams = responseData.get("dynamic_params");
		if (dynamicParams instanceof Map) {
			params.putAll(castMap(dynamicParams));
		} else if (dynamicParams instanceof String && JacksonUtil.isJsonObject((String) dynamicParams)) {
			params.putAll(JacksonUtil.toMap((String) dynamicParams));
		}
		if (vo.getRequestParams() != null) {
			params.putAll(vo.getRequestParams());
		}
		addFilterConditions(queryFilter, responseData.get("filter_conditions"), vo.getFilterConditionKey(), params);
		// Template sorts apply only when the request brought none; each entry supplies a name and
		// a sort direction.
		if (queryFilter.getSorts().isEmpty() && responseData.get("sort_columns") instanceof List) {
			for (Object sort : (List<?>) responseData.get("sort_columns")) {
				queryFilter.addSort(MapUtil.getString(castMap(sort), "name"), MapUtil.getString(castMap(sort), "sort"));
			}
		}
		// Rows are read through the dataset's own data source alias, not through this repository's
		// jdbcTemplate.
		JdbcTemplate dsJdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(dataset.getDsAlias());
		List<Object> args = new ArrayList<>();
		String sql = getSelectSql(dataset, params, args);
		// The WHERE 1 = 0 wrapper fetches column metadata without rows; if the logical delete
		// column is present, rows whose value is 'Y' are dropped, while null counts as 'N' and
		// stays.
		if (Arrays.asList(dsJdbcTemplate.queryForRowSet("SELECT * FROM (" + sql + ") T_ WHERE 1 = 0", args.toArray()).getMetaData().getColumnNames()).contains(DefaultBoInstanceService.LOGIC_DELETE_COLUMN)) {
			sql = "SELECT * FROM (" + sql + ") D_ WHERE COALESCE(" + DefaultBoInstanceService.LOGIC_DELETE_COLUMN + ", 'N') <> 'Y'";
		}
		List<Map<String, Object>> rows = queryFilter.query(dsJdbcTemplate, sql, new ColumnMapRowMapper(), args.toArray());
		// A plain list from queryFilter.query is wrapped as a single page, PageResult(1, n, n) for
		// n rows, so the result is a PageList either way.
		return rows instanceof PageList ? rows : new PageList<>(rows, new PageResult(1, rows.size(), rows.size()));
	}

	/**
	 * 数据集的查询：表、视图查全部列；sql 类型的参数（动态参数优先）成为 ? 参数加入 args；第三方数据集在此无数据行
	 */
	@SuppressWarnings("rawtypes")
	private static String getSelectSql(DatasetPo dataset, Map<String, Object> dynamicParams, List<Object> args) {
		// Dataset params fill values first and dynamicParams override them; toParameterSql
		// receives args to collect the bound values.
		if ("sql".equals(dataset.getType())) {
			Map<String, Object> values = new LinkedHashMap<>();
			List<Map> params = JacksonUtil.getDTOList(dataset.getParams(), Map.class);
			if (params != null) {
				params.forEach(p -> values.put(String.valueOf(p.get("name")), p.get("value")));
			}
			values.putAll(dynamicParams);
			return CustomSqlBuilderUtil.toParameterSql(dataset.getSql(), values, args);
		}
		// A third-party dataset raises IllegalStateException, so queryForList and everything built
		// on it fail for such templates.
		if (DatasetType.THIRD_PARTY.key().equals(dataset.getType())) {
			throw new IllegalStateException("A third-party dataset has no rows here: " + dataset.getKey());
		}
		// Tables, views and any type other than sql or third-party are read whole from FROM_.
		return "SELECT * FROM " + dataset.getFrom();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private void addFilterConditions(QueryFilter queryFilter, Object filterConditions, String key, Map<String, Object> params) {
		// A missing, non-list or empty filter_conditions value leaves the filter unchanged.
		if (!(filterConditions instanceof List) || BeanUtils.isEmpty(filterConditions)) {
			return;
		}
		List<Map<String, Object>> filters = (List<Map<String, Object>>) filterConditions;
		// The first set is the default; a given key that matches no set's key means no conditions
		// are added at all.
		Map<String, Object> chosen = filters.get(0);
		if (BeanUtils.isNotEmpty(key)) {
			chosen = filters.stream().filter(f -> key.equals(MapUtil.getString(f, "key"))).findFirst().orElse(null);
		}
		if (chosen == null) {
			return;
		}
		for (Map<String, Object> c : (List<Map<String, Object>>) MapUtil.get(chosen, "conditions", List.class, new ArrayList<>())) {
			String param = MapUtil.getString(c, "param");
			// A condition with a param name takes its value from the merged params, otherwise its
			// fixed value; an empty value skips the condition.
			Object value = param == null ? c.get("value") : params.get(param);
			if (BeanUtils.isEmpty(value)) {
				continue;
			}
			// op defaults to EQUAL; a name QueryOP does not define makes valueOf throw
			// IllegalArgumentException.
			QueryOP op = QueryOP.valueOf(MapUtil.getString(c, "op", "EQUAL"));
			// For LIKE the filter value is wrapped, e.g. ab becomes %ab%, while the raw value is
			// passed as well.
			queryFilter.addFilterWithRealValue(MapUtil.getString(c, "name"), op == QueryOP.LIKE ? "%" + value + "%" : value, value, op);
		}
	}

	/**
	 * 树形数据：全部数据行，不分页
	 */
	public List<?> getTreeData(ResponseDataTemplateVo vo) {
		// The page is cleared on the caller's own filter before querying, and the rows are copied
		// into an ArrayList, which drops the PageList wrapper.
		vo.getQueryFilter().setPage(null);
		return new ArrayList<>(queryForList(vo));
	}

	/**
	 * 模板的 response_data 与其全部数据
	 */
	public DataTemplateVo getCascadeData(DataTemplatePo po) {
		DataTemplateVo vo = new DataTemplateVo();
		vo.setId(po.getId());
		vo.setKey(po.getKey());
		vo.setName(po.getName());
		vo.setType(po.getType());
		vo.setResponseData(JacksonDataTemplateBuilder.buildResponseData(po));
		// A fresh QueryFilter and no filter key mean that the first filter set and the template's
		// own sorts apply.
		vo.setData(getTreeData(new ResponseDataTemplateVo(new QueryFilter(), vo.getResponseData())));
		return vo;
	}

	public List<DataTemplateVo> findCascadeDatas(List<DataTemplatePo> pos) {
		List<DataTemplateVo> vos = new ArrayList<>();
		// Children are reloaded for each template, whatever SKIP_INTERNAL was during the query
		// that produced the list.
		pos.forEach(po -> vos.add(getCascadeData(loadInternal(po))));
		return vos;
	}

	/**
	 * 导出模板为 XML：&lt;dataTemplates&gt; 下每个 &lt;dataTemplate&gt; 带 &lt;field&gt;、&lt;tpl&gt;（parts 中
	 * dataTemplateField、dataTemplateTpl 为真时），其数据集为 &lt;dataset&gt;（dataSet 为真时）；各属性为列值
	 */
	public String exportDataTemplate(List<String> ids, Map<String, Boolean> parts) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("dataTemplates");
		doc.appendChild(root);
		for (String id : ids) {
			DataTemplatePo po = get(id);
			// A template is written only when parts maps dataTemplate to true; a missing entry
			// counts as false, and unknown ids are skipped.
			if (po == null || !Boolean.TRUE.equals(parts.get("dataTemplate"))) {
				continue;
			}
			Element template = element(doc, root, "dataTemplate", po);
			if (Boolean.TRUE.equals(parts.get("dataTemplateField"))) {
				po.getFields().forEach(f -> element(doc, template, "field", f));
			}
			if (Boolean.TRUE.equals(parts.get("dataTemplateTpl"))) {
				po.getTplList().forEach(t -> element(doc, template, "tpl", t));
			}
			// The dataset is looked up for every exported template, even when dataSet is not
			// requested.
			DatasetPo dataset = datasetRepository.getDatasetByKey(po.getDatasetKey());
			if (dataset != null && Boolean.TRUE.equals(parts.get("dataSet"))) {
				element(doc, template, "dataset", dataset);
			}
		}
		StringWriter writer = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	private static Element element(Document doc, Element parent, String name, Object po) {
		Element element = doc.createElement(name);
		// Jackson turns the object into a property map; null and list values are skipped, so a
		// template's fields and tplList never become attributes and appear only as child elements.
		JacksonUtil.mapper().convertValue(po, Map.class).forEach((k, v) -> {
			if (v != null && !(v instanceof List)) {
				element.setAttribute(k.toString(), v.toString());
			}
		});
		parent.appendChild(element);
		return element;
	}

}
