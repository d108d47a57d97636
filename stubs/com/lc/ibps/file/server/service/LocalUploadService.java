package com.lc.ibps.file.server.service;

import java.io.File;
import java.io.IOException;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.api.IUploadService;

/**
 * Stand-in for the platform's file server (not rebuilt here): stores each upload as &lt;id&gt;.&lt;ext&gt; in the
 * folder set by file.upload.path (default ./data/upload) and records it in IBPS_FILE_ATTACHMENT.
 */
@Service
public class LocalUploadService implements IUploadService {

	@Value("${file.upload.path:./data/upload}")
	private String uploadPath;
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public APIResult<AttachmentPo> uploadFile(MultipartFile file) {
		APIResult<AttachmentPo> result = new APIResult<>();
		try {
			byte[] bytes = file.getBytes();
			String name = file.getOriginalFilename() == null ? file.getName() : file.getOriginalFilename();
			AttachmentPo po = new AttachmentPo();
			po.setId(UniqueIdUtil.getId());
			po.setExt(StringUtils.getFilenameExtension(name));
			po.setFileName(StringUtils.stripFilenameExtension(name));
			po.setMd5(DigestUtils.md5DigestAsHex(bytes));
			po.setStoreType("disk");
			po.setTotalBytes((long) bytes.length);
			po.setFilePath(new File(uploadPath, po.getId() + (po.getExt() == null ? "" : "." + po.getExt())).toPath().toAbsolutePath().normalize().toString());
			FileUtil.writeByte(po.getFilePath(), bytes);
			jdbcTemplate.update("INSERT INTO IBPS_FILE_ATTACHMENT (ID_, FILE_NAME_, EXT_, MD5_, FILE_PATH_, STORE_TYPE_, TOTAL_BYTES_, CREATOR_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
					po.getId(), po.getFileName(), po.getExt(), po.getMd5(), po.getFilePath(), po.getStoreType(), po.getTotalBytes(), ContextUtil.getCurrentUserId());
			result.setData(po);
		} catch (IOException e) {
			result.setState(StateEnum.ERROR_FORM.getCode());
			result.setMessage(I18nUtil.getMessage("state." + StateEnum.ERROR_FORM.getCode()));
			result.setCause(e.getMessage());
		}
		return result;
	}

}
