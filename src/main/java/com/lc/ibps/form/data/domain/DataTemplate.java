/*
 * Applies data template changes through DataTemplateRepository inside Spring transactions: save,
 * copy, batch delete, batch category update, and import from XML files under an unpacked
 * directory. Import parses each dataTemplate element and turns its attributes into entities
 * through Jackson. It collects the field and tpl children onto the template and creates nested
 * datasets through the Dataset service when their key is unknown. It then saves the template
 * through save, reusing the id of any template with the same key. save chooses insert or update by
 * whether the id is blank or unknown to the repository, and copy reuses it after clearing the id.
 */
package com.lc.ibps.form.data.domain;

import java.io.File;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;

/**
 * 数据模板领域对象：保存、复制、删除、设置分类、导入
 */
@Service
public class DataTemplate {

	@Resource
	private DataTemplateRepository dataTemplateRepository;
	@Resource
	private DatasetRepository datasetRepository;
	@Resource
	private Dataset dataset;

	/**
	 * 无ID时新建（生成ID），否则更新
	 */
	@Transactional
	public void save(DataTemplatePo po) {
		// A template counts as new when it has no id or when its id is not stored yet, so a
		// caller-supplied but unknown id is inserted under that same id.
		boolean isNew = BeanUtils.isEmpty(po.getId()) || dataTemplateRepository.get(po.getId()) == null;
		// isNew must be computed before this step, because from here on the id is never blank.
		if (BeanUtils.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
		}
		dataTemplateRepository.save(po, isNew);
	}

	/**
	 * 按 po 的ID复制模板，用 po 的 key 与名称；复制后 po 的ID为新模板的ID
	 */
	@Transactional
	public void copy(DataTemplatePo po) throws BaseException {
		DataTemplatePo source = dataTemplateRepository.get(po.getId());
		if (source == null) {
			throw new BaseException("Data template not found: " + po.getId());
		}
		// Clearing the id makes save treat the loaded entity as new and generate a fresh id, so
		// the source row is left untouched.
		source.setId(null);
		// The key is always taken from po, even when null, while the name keeps the source value
		// when po's name is empty.
		source.setKey(po.getKey());
		if (BeanUtils.isNotEmpty(po.getName())) {
			source.setName(po.getName());
		}
		save(source);
		po.setId(source.getId());
	}

	@Transactional
	public void deleteByIds(String[] ids) {
		// A null array throws NullPointerException; under Spring's default rules, a runtime
		// failure in any removal also rolls back the earlier ones.
		for (String id : ids) {
			dataTemplateRepository.remove(id);
		}
	}

	@Transactional
	public void updateType(String typeId, String[] ids) {
		for (String id : ids) {
			// The category id comes first here, the reverse of the argument order
			// Dataset.updateDefineType uses for its repository.
			dataTemplateRepository.updateCategory(typeId, id);
		}
	}

	/**
	 * 导入解压目录中的模板 XML（见 DataTemplateRepository.exportDataTemplate）：同 key 的模板被覆盖，数据集只在其 key 不存在时新建
	 */
	@Transactional
	public void importDataTemplate(String unZipFilePath) throws Exception {
		// Starts empty, so a missing path or a plain file falls through to the error below.
		File[] files = new File[0];
		if (new File(unZipFilePath).isDirectory()) {
			// Files.walk descends into every subdirectory; try-with-resources closes the stream,
			// which holds open directory handles.
			try (Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(new File(unZipFilePath).toPath())) {
				// Matching is by a case-sensitive name suffix, so a file named A.XML is skipped.
				files = paths.map(java.nio.file.Path::toFile).filter(f -> f.getName().endsWith(".xml")).toArray(File[]::new);
			}
		}
		// An import with no XML files is rejected before any database work.
		if (files.length == 0) {
			throw new BaseException("No data template XML in the file");
		}
		for (File file : files) {
			// getElementsByTagName searches the whole document, so dataTemplate elements at any
			// depth are imported, in document order.
			NodeList templates = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getElementsByTagName("dataTemplate");
			for (int i = 0; i < templates.getLength(); i++) {
				importTemplate((Element) templates.item(i));
			}
		}
	}

	private void importTemplate(Element element) {
		// Only the element's attributes feed the entity; child elements are read in the loop
		// below.
		DataTemplatePo po = read(element, DataTemplatePo.class);
		DataTemplatePo existing = dataTemplateRepository.getByKey(po.getKey());
		// Taking the id of the template with the same key, or null when there is none, makes save
		// update that row instead of inserting a second one.
		po.setId(existing == null ? null : existing.getId());
		NodeList children = element.getChildNodes();
		// Only direct children are visited; text and comment nodes have names starting with '#',
		// so the name checks skip them.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if ("field".equals(child.getNodeName())) {
				po.getFields().add(read((Element) child, DataTemplateFieldPo.class));
			} else if ("tpl".equals(child.getNodeName())) {
				po.getTplList().add(read((Element) child, DataTemplateTplPo.class));
			} else if ("dataset".equals(child.getNodeName())) {
				DatasetPo datasetPo = read((Element) child, DatasetPo.class);
				// A dataset whose key already exists is kept as it is, and the imported definition
				// is dropped rather than merged.
				if (datasetRepository.getDatasetByKey(datasetPo.getKey()) == null) {
					// Clearing the id makes Dataset.save insert under a generated id instead of
					// updating a row named by the XML.
					datasetPo.setId(null);
					dataset.save(datasetPo);
				}
			}
		}
		// Runs only after every child element has been collected onto po.
		save(po);
	}

	/**
	 * Attribute names must match the target bean's JSON property names; Jackson's convertValue
	 * then coerces the string values to the property types.
	 */
	private static <T> T read(Element element, Class<T> clazz) {
		Map<String, Object> map = new java.util.LinkedHashMap<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return JacksonUtil.mapper().convertValue(map, clazz);
	}

}
