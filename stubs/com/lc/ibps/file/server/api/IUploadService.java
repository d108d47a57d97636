package com.lc.ibps.file.server.api;

import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

/**
 * Stand-in for the platform's file server upload service (not rebuilt here): stores an upload and
 * answers its attachment record. Implemented by LocalUploadService.
 */
public interface IUploadService {

	APIResult<AttachmentPo> uploadFile(MultipartFile file);

}
