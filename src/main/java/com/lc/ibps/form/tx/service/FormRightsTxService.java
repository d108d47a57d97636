/*
 * Transactional entry points for flow form permissions. Copying replaces the target flow's rows
 * with re-keyed copies of the source flow's rows, using FormRightsRepository. Saving and resetting
 * first stamp the flow keys and a default scope onto each entry of the request in flowRights, then
 * hand each entry to FormRights.
 */
package com.lc.ibps.form.tx.service;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.form.domain.FormRights;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.form.repository.FormRightsRepository;
import com.lc.ibps.form.vo.PermissionVo;

/**
 * 表单权限事务服务：流程表单权限的复制、保存与重置
 */
@Service
public class FormRightsTxService {

	@Resource
	private FormRightsRepository formRightsRepository;
	@Resource
	private FormRights formRights;

	public FormRightsRepository getFormRightsRepository() {
		return formRightsRepository;
	}

	/**
	 * 以流程 flowKey 的权限替换流程 newFlowKey 的权限
	 */
	@Transactional
	public void copyPermissionByFlowKey(BpmFormPermissionVo vo) {
		// An empty target key throws before any row is deleted.
		if (BeanUtils.isEmpty(vo.getNewFlowKey())) {
			throw new IllegalArgumentException("newFlowKey is required");
		}
		// The source rows are read before the target's rows are removed, so copying a flow onto
		// itself still re-creates its rows.
		List<FormRightsPo> list = formRightsRepository.findByFlowKey(vo.getFlowKey());
		formRights.removeByFlowKey(vo.getNewFlowKey());
		for (FormRightsPo po : list) {
			// Only the flow key changes; after the removal, save finds no row with the new keys
			// and inserts one with a fresh id, replacing the id the row was read with.
			po.setFlowKey(vo.getNewFlowKey());
			formRightsRepository.save(po);
		}
	}

	@Transactional
	public void saveFlowPermission(PermissionVo vo) {
		// Delegates within the same transaction.
		saveFlowPermissionMap(vo);
	}

	@Transactional
	public void saveFlowPermissionMap(PermissionVo vo) {
		for (FormRightsPo po : flowRights(vo)) {
			// Each entry is saved with its own permission JSON.
			formRights.saveRights(po.getPermission(), po);
		}
	}

	@Transactional
	public void resetFlowPermission(PermissionVo vo) {
		for (FormRightsPo po : flowRights(vo)) {
			// Each entry is reset on its own.
			formRights.resetRights(po);
		}
	}

	private List<FormRightsPo> flowRights(PermissionVo vo) {
		// A blank flow key or a null permissions list throws before any entry is touched.
		if (BeanUtils.isEmpty(vo.getFlowKey()) || vo.getPermissions() == null) {
			throw new IllegalArgumentException("flowKey and permissions are required");
		}
		for (FormRightsPo po : vo.getPermissions()) {
			// The request's flow key and parent flow key overwrite whatever each entry holds, so
			// the caller's objects are changed.
			po.setFlowKey(vo.getFlowKey());
			po.setParentFlowKey(vo.getParentFlowKey());
			// A blank rights type defaults to the flow scope.
			po.setRightsType(BeanUtils.isEmpty(po.getRightsType()) ? RightsScope.FLOW.key() : po.getRightsType());
		}
		return vo.getPermissions();
	}

}
