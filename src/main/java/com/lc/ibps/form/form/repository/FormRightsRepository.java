/*
 * Stores form field permissions in IBPS_FORM_RIGHTS and resolves them for a user. A row is found
 * by the form key, the scope and four optional keys built by keys(), which turns blanks into null
 * so that IS NOT DISTINCT FROM matches rows stored with nulls. getPermissionMap returns the stored
 * JSON, or a default built from the main form definition, and both getPermission and
 * getPermissionByUserId start from it. save and remove each call getByKey first, so they act only
 * on the row with the same keys. Per-user resolution sends every participant list to
 * IPartyEntityService in one batch and reads the booleans back in the same order.
 */
package com.lc.ibps.form.form.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.db.util.PoRowMapper;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

import net.sf.json.JSONObject;

/**
 * 表单权限。每个表单（FORM_KEY_）每个范围（RIGHTS_TYPE_，见 RightsScope，连同 FLOW_KEY_、NODE_ID_、
 * PARENT_FLOW_KEY_、DATA_TEMPLATE_KEY_）存一份权限 JSON，按类别分组：
 * <pre>
 * {"fields":[{"name":"code","label":"编号",
 *     "read":[{"type":"role","rightsId":"r1"}],"edit":[{"type":"user","rightsId":"u1,u2"}],
 *     "required":[],"hide":[]}],
 *  "tables":[{"name":"item","label":"明细","read":[],"edit":[{"type":"all"}],"required":[],"hide":[]}]}
 * </pre>
 * fields 为表单定义（JacksonFormDefDataBuilder.getFields）的普通字段，tables 为子对象（table）字段。
 * read 可读、edit 可编辑、required 必填、hide 不可见，各为参与者列表：type 为 all（所有人）、user（用户）
 * 或组织中的参与者类型（role、org……），rightsId 为逗号分隔的ID，同一 type 只写一项。
 * 未保存时用默认权限：所有人可编辑，field_options.required 的字段所有人必填。
 * 用户对字段的权限为 hide、required、edit、read 中第一个包含该用户的，都不包含为 hide。
 */
@Repository
public class FormRightsRepository {

	/**
	 * The order sets priority: the first category that contains the user wins, so hide outranks
	 * required, required outranks edit, and edit outranks read. Each field also contributes
	 * exactly four lists, one per entry here.
	 */
	private static final List<String> RIGHTS = Arrays.asList("hide", "required", "edit", "read");
	/**
	 * Extra SQL condition that limits a query to the flow, node and instance scopes, built from
	 * the RightsScope keys.
	 */
	private static final String FLOW_SCOPES = " AND RIGHTS_TYPE_ IN ('" + RightsScope.FLOW.key() + "', '" + RightsScope.NODE.key() + "', '" + RightsScope.INST.key() + "')";

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private FormDefRepository formDefRepository;
	@Resource
	private IPartyEntityService partyEntityService;

	/**
	 * 用户对各字段的权限：{"fields":{"code":"edit",...},"tables":{"item":"read"}}
	 */
	public Map<String, Map<String, Object>> getPermissionByUserId(FormRightsPo po, String userId) {
		// Throws IllegalArgumentException when nothing is stored and the form has no main
		// definition.
		Map<String, List<Map<String, Object>>> settings = getPermissionMap(po);
		// Holds one participant map per field per right, in iteration order; for example, 3 fields
		// give 12 entries.
		List<Map<String, String>> source = new ArrayList<Map<String, String>>();
		for (List<Map<String, Object>> fields : settings.values()) {
			for (Map<String, Object> field : fields) {
				for (String right : RIGHTS) {
					// A missing right list becomes an empty map through parties.
					source.add(parties(MapUtil.get(field, right)));
				}
			}
		}
		// One call checks every list, and the returned booleans line up index for index with
		// source.
		APIResult<List<Boolean>> checked = partyEntityService.checkIfContain(new PartyEntityCheckVo(source, userId));
		if (!checked.isSuccess()) {
			// A failed check aborts the whole resolution, carrying the service's message.
			throw new IllegalStateException(checked.getMessage());
		}
		Map<String, Map<String, Object>> result = new LinkedHashMap<String, Map<String, Object>>();
		// The second pass walks settings in the same order as the first, so i stays aligned with
		// source; changing either loop's order would pair fields with the wrong booleans.
		int i = 0;
		for (Map.Entry<String, List<Map<String, Object>>> kind : settings.entrySet()) {
			Map<String, Object> rights = new LinkedHashMap<String, Object>();
			for (Map<String, Object> field : kind.getValue()) {
				String found = null;
				for (String right : RIGHTS) {
					// i moves past all four rights even after a match to keep the alignment, while
					// found keeps only the first true. For example, the booleans false, true,
					// true, false give "required".
					found = found == null && checked.getData().get(i) ? right : found;
					i++;
				}
				// A field whose four lists all exclude the user resolves to hide.
				rights.put(MapUtil.getString(field, "name"), found == null ? "hide" : found);
			}
			result.put(kind.getKey(), rights);
		}
		return result;
	}

	/**
	 * 保存的（未保存则默认的）权限设置，JSONObject 形式
	 */
	public Map<String, List<JSONObject>> getPermission(FormRightsPo po) {
		Map<String, List<JSONObject>> result = new LinkedHashMap<String, List<JSONObject>>();
		// Keeps the fields/tables grouping and order of getPermissionMap and only turns each field
		// map into a net.sf.json JSONObject.
		for (Map.Entry<String, List<Map<String, Object>>> kind : getPermissionMap(po).entrySet()) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> field : kind.getValue()) {
				list.add(JSONObject.fromObject(field));
			}
			result.put(kind.getKey(), list);
		}
		return result;
	}

	/**
	 * 保存的（未保存则由表单字段得出的默认）权限设置
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, List<Map<String, Object>>> getPermissionMap(FormRightsPo po) {
		// A stored row always wins over the default.
		FormRightsPo stored = getByKey(po);
		if (stored != null) {
			// The stored PERMISSION_ JSON is returned as parsed, with no check on its shape.
			return (Map) JacksonUtil.toMap(stored.getPermission());
		}
		// The default is derived from the form's main definition.
		FormDefPo def = formDefRepository.getMainByFormKey(po.getFormKey(), false);
		if (def == null) {
			throw new IllegalArgumentException("form not found: " + po.getFormKey());
		}
		Map<String, List<Map<String, Object>>> result = new LinkedHashMap<String, List<Map<String, Object>>>();
		// Both groups are present even when the form has no fields of that kind.
		result.put("fields", new ArrayList<Map<String, Object>>());
		result.put("tables", new ArrayList<Map<String, Object>>());
		for (Map<String, Object> field : JacksonFormDefDataBuilder.getFields(def.getData())) {
			Map<String, Object> options = MapUtil.get(field, "field_options");
			// An immutable one-element list meaning everyone; the same instance is placed under
			// edit and, when needed, under required.
			List<Map<String, String>> all = Collections.singletonList(Collections.singletonMap("type", "all"));
			Map<String, Object> rights = new LinkedHashMap<String, Object>();
			rights.put("name", field.get("name"));
			rights.put("label", field.get("label"));
			rights.put("read", Collections.emptyList());
			rights.put("edit", all);
			// Only a Boolean true in field_options.required makes everyone required; a missing
			// options map or any other value leaves the list empty.
			rights.put("required", options != null && Boolean.TRUE.equals(options.get("required")) ? all : Collections.emptyList());
			rights.put("hide", Collections.emptyList());
			// Fields of type table go to tables, and every other type goes to fields.
			result.get("table".equals(field.get("field_type")) ? "tables" : "fields").add(rights);
		}
		return result;
	}

	/**
	 * 表单与范围（连同各流程、数据模板key）相同的已存权限
	 */
	public FormRightsPo getByKey(FormRightsPo po) {
		// IS NOT DISTINCT FROM treats two nulls as equal, so a request whose flow, node, parent
		// flow or data template key was blank matches a row stored with null there.
		return PoRowMapper.first(jdbcTemplate.query("SELECT * FROM IBPS_FORM_RIGHTS WHERE FORM_KEY_ = ? AND RIGHTS_TYPE_ = ?"
				+ " AND FLOW_KEY_ IS NOT DISTINCT FROM ? AND NODE_ID_ IS NOT DISTINCT FROM ?"
				+ " AND PARENT_FLOW_KEY_ IS NOT DISTINCT FROM ? AND DATA_TEMPLATE_KEY_ IS NOT DISTINCT FROM ?",
				new PoRowMapper<FormRightsPo>(FormRightsPo.class), keys(po)));
	}

	/**
	 * 存权限：已有则更新，否则新增；po 得到其ID
	 */
	public void save(FormRightsPo po) {
		// Because the keys are identical, an update only needs to change PERMISSION_ and keep the
		// stored id.
		FormRightsPo stored = getByKey(po);
		if (stored != null) {
			po.setId(stored.getId());
			jdbcTemplate.update("UPDATE IBPS_FORM_RIGHTS SET PERMISSION_ = ? WHERE ID_ = ?", po.getPermission(), po.getId());
			return;
		}
		// A new row gets a fresh id, and the values from keys() follow the same column order as
		// the INSERT.
		po.setId(UniqueIdUtil.getId());
		Object[] keys = keys(po);
		jdbcTemplate.update("INSERT INTO IBPS_FORM_RIGHTS (ID_, FORM_KEY_, RIGHTS_TYPE_, FLOW_KEY_, NODE_ID_, PARENT_FLOW_KEY_, DATA_TEMPLATE_KEY_, PERMISSION_)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", po.getId(), keys[0], keys[1], keys[2], keys[3], keys[4], keys[5], po.getPermission());
	}

	/**
	 * 删除已存权限；po 得到被删的ID（无则 null）
	 */
	public void remove(FormRightsPo po) {
		FormRightsPo stored = getByKey(po);
		// The id is set to null when nothing matched, which lets the caller tell whether anything
		// was deleted.
		po.setId(stored == null ? null : stored.getId());
		if (stored != null) {
			jdbcTemplate.update("DELETE FROM IBPS_FORM_RIGHTS WHERE ID_ = ?", stored.getId());
		}
	}

	/**
	 * 流程（流程、节点、实例范围）的全部权限
	 */
	public List<FormRightsPo> findByFlowKey(String flowKey) {
		// Rows of other scopes that carry the same flow key are not returned.
		return jdbcTemplate.query("SELECT * FROM IBPS_FORM_RIGHTS WHERE FLOW_KEY_ = ?" + FLOW_SCOPES, new PoRowMapper<FormRightsPo>(FormRightsPo.class), flowKey);
	}

	public void removeByFlowKey(String flowKey) {
		// Deletes with the same scope limit as findByFlowKey, so rows of other scopes stay.
		jdbcTemplate.update("DELETE FROM IBPS_FORM_RIGHTS WHERE FLOW_KEY_ = ?" + FLOW_SCOPES, flowKey);
	}

	/**
	 * Builds the six values in column order: form key, scope, flow key, node id, parent flow key
	 * and data template key. An empty form key throws, and the scope is passed through
	 * RightsScope.fromKey(...).key(), so it is stored in that enum's key form.
	 */
	private Object[] keys(FormRightsPo po) {
		if (BeanUtils.isEmpty(po.getFormKey())) {
			throw new IllegalArgumentException("formKey is required");
		}
		return new Object[] { po.getFormKey(), RightsScope.fromKey(po.getRightsType()).key(), blankToNull(po.getFlowKey()),
				blankToNull(po.getNodeId()), blankToNull(po.getParentFlowKey()), blankToNull(po.getDataTemplateKey()) };
	}

	/**
	 * Whatever BeanUtils.isEmpty treats as empty becomes null, so an empty string and null are
	 * stored and matched the same way.
	 */
	private static String blankToNull(String s) {
		return BeanUtils.isEmpty(s) ? null : s;
	}

	/**
	 * 参与者列表 [{"type","rightsId"}] 转为 type → rightsId，供 IPartyEntityService.checkIfContain
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> parties(List<Object> list) {
		// A LinkedHashMap keyed by type, so a later entry with the same type replaces the earlier
		// one.
		Map<String, String> parties = new LinkedHashMap<String, String>();
		// A null list gives an empty map.
		for (Object party : list == null ? Collections.emptyList() : list) {
			// Each element must be a Map; any other element type fails the cast.
			Map<String, Object> map = (Map<String, Object>) party;
			parties.put(MapUtil.getString(map, "type"), MapUtil.getString(map, "rightsId"));
		}
		return parties;
	}

}
