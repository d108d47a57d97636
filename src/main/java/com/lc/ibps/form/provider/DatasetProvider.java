/*
 * Exposes dataset management as service operations: data sources are listed with sensitive
 * attributes stripped, datasets are queried and loaded, and the tables, views or third-party
 * services a dataset can draw from are listed. It also validates SELECT statements, extracts
 * column lists, and saves, copies, removes and recategorises datasets. Reads go through
 * DatasetRepository, and writes go through the lazily injected Dataset domain bean. Each public
 * operation runs inside try/catch and turns a failure into an error state on the returned
 * APIResult with setExceptionResult, so callers inspect the result rather than catch. The injected
 * JdbcTemplate is the default connection. A data source alias swaps in another template only in a
 * local variable, so the shared field never changes.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.config.util.DataSourceXmlUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.IViewOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.api.IServiceService;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;
import com.lc.ibps.form.api.IDatasetMgrService;
import com.lc.ibps.form.api.IDatasetService;
import com.lc.ibps.form.data.domain.Dataset;
import com.lc.ibps.form.data.exception.DatasetNullException;
import com.lc.ibps.form.data.helper.DatasetBuilder;
import com.lc.ibps.form.data.helper.TableDataBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.data.strategy.DatasetBuilderStrategyFactory;
import com.lc.ibps.form.data.strategy.IDatasetBuilderStrategy;
import com.lc.ibps.form.helper.DataSourceHelper;
import com.lc.ibps.form.util.CustomSqlBuilderUtil;
import com.lc.ibps.form.vo.DatasetCopyVo;
import com.lc.ibps.form.vo.DatasetVo;
import com.lc.ibps.form.vo.SqlValidateVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.Select;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = { "数据集管理" }, value = "数据集管理")
@Service
public class DatasetProvider extends GenericProvider implements IDatasetService, IDatasetMgrService {

	@Resource
	private DatasetRepository datasetRepository;
	
	@Autowired
	private IServiceService serviceService;
	
	@Resource
	private ITableMeta tableMeta;

	@Autowired
	private IDataSource dataSource;

	// Default-database template. validateSql and queryColumnList copy it into a local and replace
	// the local when an alias selects another data source.
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Resource
	private DataTemplateRepository dataTemplateRepository;

	// @Lazy makes Spring inject a proxy that resolves the Dataset bean on first use, not while
	// this provider is being built.
	@Resource
	@Lazy
	private Dataset dataset;

	@ApiOperation(value = "数据源查询", notes = "数据源查询")
	@Override
	public APIResult<APIPageList<DataSourceVo>> queryDataSource(){
		APIResult<APIPageList<DataSourceVo>> result = new APIResult<>();
		try {
			List<DataSourceVo> dataSourceList=DataSourceHelper.findAllDataSource();
			// Strips the attributes the helper treats as sensitive from the entries before they
			// leave the service. The list is passed in and used afterwards, so the change happens
			// in place.
			DataSourceXmlUtil.removeSensitiveAttibutes(dataSourceList);
			APIPageList<DataSourceVo> pageList = this.getAPIPageList(dataSourceList);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "数据集列表(分页条件查询)数据", notes = "数据集列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<DatasetPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) throws Exception {
		APIResult<APIPageList<DatasetPo>> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			// The filter comes from the inherited helper, which reads the request's parameters and
			// paging.
			QueryFilter queryFilter = this.getQueryFilter(request);
			List<DatasetPo> datasetPos = this.datasetRepository.query(queryFilter);
			APIPageList<DatasetPo> pageList = this.getAPIPageList(datasetPos);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "根据数据集key构建树", notes = "根据数据集key构建树")
	@Override
	public APIResult<List<DatasetTreeVo>> buildTree(@ApiParam(name = "datasetKey", value = "数据集KEY", required = true) @RequestParam(name = "datasetKey", required = true) String datasetKey) throws Exception {
		APIResult<List<DatasetTreeVo>> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.buildTree()--->datasetKey={}", datasetKey);
			DatasetPo po=datasetRepository.getDatasetByKey(datasetKey);
			// The builder strategy is chosen by the stored dataset type. setDatasetPo must run
			// before getTree because the strategy builds the tree from that record. An unknown key
			// leaves po null, and the resulting exception becomes an error result.
			IDatasetBuilderStrategy datasetBuilderStrategy=DatasetBuilderStrategyFactory.get(po.getType());
			datasetBuilderStrategy.setDatasetPo(po);
			List<DatasetTreeVo> datasetTreeVos=datasetBuilderStrategy.getTree();
			// For third-party datasets, the from field holds a service key. The service definition
			// is loaded and returned as the "service" variable next to the tree. A failed load
			// aborts the call, so no tree is returned.
			if( "thirdparty".equalsIgnoreCase(po.getType())){
				APIResult<ServicePo> serviceResult=serviceService.loadByKey(po.getFrom());
				if(!serviceResult.isSuccess()){
					throw new BaseException(serviceResult.getCause());
				}
				result.addVariable("service", serviceResult.getData());
			}
			result.setData(datasetTreeVos);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "根据传入id查询，并返回数据集信息", notes = "根据传入id查询，并返回数据集信息")
	@Override
	public APIResult<DatasetPo> get(@ApiParam(name = "datasetId", value = "数据集id", required = true) @RequestParam(name = "datasetId", required = true) String datasetId) throws Exception {
		APIResult<DatasetPo> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.get()--->datasetId={}", datasetId);
			DatasetPo datasetPo = this.datasetRepository.get(datasetId);
			result.setData(datasetPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "根据传入key查询，并返回数据集信息", notes = "根据传入key查询，并返回数据集信息")
	@Override
	public APIResult<DatasetPo> getByKey(@ApiParam(name = "datasetKey", value = "数据集key", required = true) @RequestParam(name = "datasetKey", required = true) String datasetKey) throws Exception {
		APIResult<DatasetPo> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.getByKey()--->datasetKey={}", datasetKey);
			DatasetPo datasetPo = this.datasetRepository.getDatasetByKey(datasetKey);
			result.setData(datasetPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "获取全部数据源", notes = "获取全部数据源")
	@Override
	public APIResult<List<DataSourceVo>> getAllDataSourceVo() throws Exception {
		APIResult<List<DataSourceVo>> result = new APIResult<List<DataSourceVo>>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.getAllDataSourceVo()--->");
			List<DataSourceVo> dataSourceList = DataSourceHelper.findAllDataSource();
			DataSourceXmlUtil.removeSensitiveAttibutes(dataSourceList);
			result.setData(dataSourceList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取表列表", notes = "获取表列表")
	@Override
	public APIResult<List<Map<String, String>>> tableOrViewList(@ApiParam(name = "datasetVo", value = "数据集Vo对象", required = true) @RequestBody(required = true) DatasetVo datasetVo) {
		APIResult<List<Map<String, String>>> result=new APIResult<List<Map<String, String>>>();
		
		// Stays null unless TableDataBuilder.buildTable runs, so a failure leaves the result's
		// data unset.
		List<Map<String, String>> rs=null;
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.tableOrViewList()--->datasetVo={}", datasetVo.toString());
			
			String dsAlias = datasetVo.getDsAlias();
			String from = datasetVo.getFrom();
			String type = datasetVo.getType();
			
			Map<String, String> map = new HashMap<>();
			
			// An empty alias counts as non-default, so only an exact match with the default alias
			// reuses the injected tableMeta and JdbcTemplate.
			boolean isDefault = StringUtil.isNotEmpty(dsAlias) && DataSourceUtil.getDefaultDsAlias().equals(dsAlias);
			
			// The view branch always uses the default database type. For another alias, only the
			// JdbcTemplate is replaced.
			String dbType = DataSourceUtil.getDefaultDbType();
			if (DatasetType.TABLE.key().equals(type)) {
				ITableMeta itb = tableMeta;
				if (!isDefault) {
					itb = TableMetaUtil.getTableMetaByDsAlias(dsAlias); 
				}
				
				// from is passed through as the name filter for the table lookup.
				map = itb.getTablesByName(from);
			} else if (DatasetType.VIEW.key().equals(type)) {
				IViewOperator dbView = getIViewOperatorAfterSetDT(dbType);
				if (!isDefault) {
					dbView.setJdbcTemplate(TableMetaUtil.getJdbcTemplateByDsAlias(dsAlias));
				}
				List<String> views = dbView.getViews(from);
				
				// Each view name maps to itself, so views reach the same map-to-rows builder as
				// tables and services.
				for (String view : views) {
					map.put(view, view);
				}
			}else if (DatasetType.THIRD_PARTY.key().equals(type)) {
				// Third-party sources are service records whose name matches from, with directory
				// entries excluded by IS_DIR_ set to N. No request page is set on this internal
				// query.
				APIRequest request = new APIRequest();
				request.setRequestPage(null);
				request.addParameters("NAME_", from);// 服务名
				request.addParameters("IS_DIR_", "N");
				APIResult<APIPageList<ServicePo>> serviceResult = serviceService.query(request);
				if(!serviceResult.isSuccess()){
					throw new BaseException(serviceResult.getCause());
				}
				
				List<ServicePo> list =serviceResult.getData().getDataResult();
				if(BeanUtils.isNotEmpty(list)){
					for(ServicePo servicePo : list){
						// Services are keyed by service key and labelled with their name. If a key
						// repeats, the later name overwrites the earlier one.
						map.put(servicePo.getKey(), servicePo.getName());
					}
				}
			}
			// A type that matches none of the three branches leaves the map empty, so the caller
			// gets the builder's output for no entries.
			rs = TableDataBuilder.buildTable(map);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		} finally {
			// Runs on success and failure alike, so the thread's data source context does not
			// carry over into later work on the same thread.
			DbContextHolder.clearDataSource();
		}
		
		return result;
	}
	
	@ApiOperation(value = "获取数据集树结构", notes = "根据数据集key获取数据集树结构")
	@Override
	public APIResult<String> getDatasetTree(@ApiParam(name = "datasetKey", value = "数据集key", required = true) @RequestParam(name = "datasetKey", required = true) String datasetKey) throws Exception {
		APIResult<String> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.getDatasetTree()--->datasetKey={}", datasetKey);
			// The dataset structure built for the key is serialised to JSON here, and the caller
			// receives a string rather than an object.
			String datasetJson = JacksonUtil.toJsonString(DatasetBuilder.getDatasetJackson(datasetKey));
			result.setData(datasetJson);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "保存", notes = "保存数据集信息", extensions = { @Extension(name = "", properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "datasetPo", value = "数据集Po对象", required = true) @RequestBody(required = true) DatasetPo datasetPo){
		APIResult<Void> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.save()--->datasetPo={}", datasetPo.toString());
			dataset.save(datasetPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.save"));
			// The id is read after save, so the response carries any id the save assigned to a new
			// record.
			result.addVariable("id", datasetPo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "复制数据集", notes = "复制数据集信息", extensions = { @Extension(name = "", properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> copy(@ApiParam(name = "datasetCopyVo", value = "数据集复制对象", required = true) @RequestBody(required = true) DatasetCopyVo datasetCopyVo){
		APIResult<Void> result = new APIResult<>();
		try {
			// Copies the dataset with the given id under the new key and name.
			dataset.copy(datasetCopyVo.getDatasetId(),datasetCopyVo.getDatasetKey(),datasetCopyVo.getDatasetName());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.save"));
		}catch(DatasetNullException d){
			// A missing source dataset gets its own ERROR_FORM_DATASET_NULL code. This catch must
			// stay before the general one, or the general handler would take the exception first.
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET_NULL.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET_NULL.getCode()), d);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	// Builds a view operator for the database type, wired to the default template and the matching
	// dialect. Any failure is swallowed, and then null, or an operator with only some settings
	// applied, is returned. The caller's own try/catch then handles whatever follows.
	private IViewOperator getIViewOperatorAfterSetDT(String dbType) {
		IViewOperator iViewOperator = null;
		try {
			iViewOperator = DatabaseFactory.getViewOperator(dbType);
			Dialect dialect = DatabaseFactory.getDialect(dbType);
			iViewOperator.setJdbcTemplate(jdbcTemplate);
			iViewOperator.setDialect(dialect);
		} catch (Exception e) {
		}

		return iViewOperator;
	}

	// Same pattern as the view helper, but yields table metadata for the database type. Failures
	// are again swallowed, with null or a partly configured object returned.
	private BaseTableMeta getBaseTableMetaAfterSetDT(String dbType) {
		BaseTableMeta baseTableMeta = null;
		try {
			baseTableMeta = DatabaseFactory.getTableMetaByDbType(dbType);
			Dialect dialect = DatabaseFactory.getDialect(dbType);
			baseTableMeta.setJdbcTemplate(jdbcTemplate);
			baseTableMeta.setDialect(dialect);
		} catch (Exception e) {
		}

		return baseTableMeta;
	}
	
	@ApiOperation(value = "删除(批量)", notes = "删除数据集记录", extensions = { @Extension(name = "", properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "datasetIds", value = "数据集ids", required = true) @RequestParam(name = "datasetIds", required = true) String[] datasetIds) throws Exception {
		APIResult<Void> result = new APIResult<>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.remove()--->datasetIds={}", Arrays.toString(datasetIds));
			// Nothing is deleted when the repository reports a data template bound to the given
			// ids. The thrown message becomes the result's error.
			boolean hasBindDataTemplate=datasetRepository.hasBindDataTemplate(datasetIds);
			if(hasBindDataTemplate){
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.remove.error"));
			}
			dataset.deleteByIds(datasetIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "sql语句校验", notes = "sql语句校验")
	@Override
	public APIResult<Boolean> validateSql(@ApiParam(name = "datasetVo", value = "sql校验对象", required = true) @RequestBody(required = true)SqlValidateVo sqlValidateVo){
		APIResult<Boolean> result=new APIResult<Boolean>();
		// The result starts as true. Only the explicit early exits below set it to false.
		result.setData(true);
		String message=null;
		JdbcTemplate jdbcTemplate = this.jdbcTemplate;
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.validate()--->sql={}", sqlValidateVo.getSql());
			String dsAlias = sqlValidateVo.getDsAlias();
			// 获取jdbcTemplate
			if (StringUtil.isNotEmpty(dsAlias)) {
				// The alias must resolve to a configured data source. An unknown alias returns
				// early with ILLEGAL_DATASOURCE_ALIAS_NULL and data false, before any SQL work.
				DataSourceVo dsVo = dataSource.getDataSourceVo(dsAlias);
				if (BeanUtils.isEmpty(dsVo)) {
					result.setState(StateEnum.ILLEGAL_DATASOURCE_ALIAS_NULL.getCode());
					result.setData(false);
					message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.validate.dsVo", new Object[] { dsAlias });
					logger.error(message);
					result.setMessage(message);
					return result;
				}

				jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(dsAlias);
			}
			
			Map<String, Object> tmpParams = new HashMap<>();
			
			String params = sqlValidateVo.getParams();
			if (StringUtil.isNotBlank(params)) {
				// Params arrive as a JSON string and are parsed recursively into a map. Blank
				// params leave the empty map, so placeholders are formatted with no values.
				tmpParams = JacksonUtil.toMapRecursion(params);
			} 
			
			// The order matters: placeholders are formatted first, then the tenant schema rewrite
			// is applied, then the statement is checked as a SELECT. That way the text checked is
			// exactly the text executed.
			String sql = sqlValidateVo.getSql();
			//进行格式化
			sql = CustomSqlBuilderUtil.formatParams(sql,tmpParams);
			//多租户sql语句替换
			sql=TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),TenantUtil.getProviderId() ,sql);
			boolean isSelect=isSelectStatement(sql);
			
			// A statement that is not a SELECT, or that the parser cannot read, returns early with
			// ILLEGAL_DATABASE_SQL_NOT_SELECT and data false. It is never executed.
			if(!isSelect){
				result.setData(false);
				result.setState(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode());	
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.validate.select");
				logger.error(message);
				result.setMessage(message);
				return result;
			}
			
			// Executes the query and discards the rows. Success means the database accepted the
			// statement, and a database error flows to the catch as ERROR_FORM_DATASET.
			jdbcTemplate.queryForList(sql);
			
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.validate"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取字段列表", notes = "获取字段列表")
	@Override
	public APIResult<List<Map<String, String>>> columnList(@ApiParam(name = "datasetVo", value = "数据集Vo对象", required = true) @RequestBody(required = true) DatasetVo datasetVo){
		APIResult<List<Map<String, String>>> result=new APIResult<List<Map<String, String>>>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.columnList()--->datasetVo={}", datasetVo.toString());
			List<Map<String, String>> rs=queryColumnList(datasetVo);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取字段", notes = "获取字段")
	@Override
	public APIResult<List<Map<String, String>>> findColumnList(@ApiParam(name = "datasetVo", value = "数据集Vo对象", required = true) @RequestBody(required = true) DatasetVo datasetVo){
		APIResult<List<Map<String, String>>> result=new APIResult<List<Map<String, String>>>();
		// Both keys are read before the try block. datasetKey may be replaced by the template
		// lookup below.
		String datasetKey = datasetVo.getDatasetKey();
		String templateKey = datasetVo.getTemplateKey();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.findColumnList()--->datasetVo={}", datasetVo.toString());
			// The template's dataset key is used only when no dataset key was given and a template
			// key was. For example, templateKey "t1" with an empty datasetKey takes the key stored
			// on template t1.
			if (StringUtil.isEmpty(datasetKey) && StringUtil.isNotEmpty(templateKey)) {
				DataTemplatePo dataTemplate = this.dataTemplateRepository.getByKey(templateKey);
				if(BeanUtils.isNotEmpty(dataTemplate)) {
					datasetKey = dataTemplate.getDatasetKey();
				}
			}

			// Still empty after the fallback, such as when the template key is unknown, means the
			// call fails with this message.
			if(StringUtil.isEmpty(datasetKey)) {
				throw new BaseException("datasetKey is required");
			}
 
			DatasetPo po = datasetRepository.getDatasetByKey(datasetKey);
			// The stored dataset's non-null values are merged into datasetVo, so the column lookup
			// runs on the saved type, source and SQL.
			BeanUtils.copyNotNullProperties(datasetVo, po);
			List<Map<String, String>> rs=queryColumnList(datasetVo);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
	
	// Catches Throwable, so any parser failure, including errors, yields false. Unparsable SQL is
	// treated the same as a non-SELECT statement.
	private boolean isSelectStatement(String sql) {
		try {
			return CCJSqlParserUtil.parse(sql) instanceof Select;
		} catch (Throwable e) {
			return false;
		}
	}
	
	private List<Map<String, String>> queryColumnList(DatasetVo datasetVo) throws BaseException{
		List<Map<String, String>> rs=null;
		String message=null;
		JdbcTemplate jdbcTemplate = this.jdbcTemplate;
		
		// The database type comes from the db.dbType property and picks the metadata
		// implementation even for external sources. Only the JdbcTemplate follows the alias.
		String dbType = AppUtil.getProperty("db.dbType");
		
		String dsAlias = datasetVo.getDsAlias();
		String type = datasetVo.getType();
		String from = datasetVo.getFrom();
		String sql = datasetVo.getSql();
		// Missing params default to the JSON text "[]" for DatasetBuilder.buildSql. A missing
		// queryName becomes an empty string.
		String params = StringUtil.isNotEmpty(datasetVo.getParams()) ? datasetVo.getParams() : "[]";
		String queryName = StringUtil.isEmpty(datasetVo.getQueryName()) ? "" : datasetVo.getQueryName();
		
		try {
			// ====================================获取第三方数据源数据集结构-------------------------------------------
			if ("Y".equals(datasetVo.getExternal())) {
				if (StringUtil.isEmpty(dsAlias)) {
					message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.queryColumnList.dsAlias");
					logger.error(message);
					throw new BaseException(message);
				}

				DataSourceVo dsVo = dataSource.getDataSourceVo(dsAlias);
				if (BeanUtils.isEmpty(dsVo)) {
					message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.queryColumnList.dsVo");
					logger.error(message);
					throw new BaseException(message);
				}

				// Replaces only the local template. The shared field keeps pointing at the default
				// database.
				jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(dsAlias);
			}
			// ====================================获取第三方数据源数据集结构-------------------------------------------

			if ("table".equals(type)) {
				// The helper wires the default template, and setJdbcTemplate then replaces it with
				// the possibly external one chosen above.
				BaseTableMeta meta = getBaseTableMetaAfterSetDT(dbType);
				meta.setJdbcTemplate(jdbcTemplate);
				List<Column> fieldList = meta.getColumnsByTableName(from);
				
				rs = TableDataBuilder.buildColumnByComment(fieldList, queryName);
			} else if ("view".equals(type)) {
				IViewOperator dbView = getIViewOperatorAfterSetDT(dbType);
				dbView.setJdbcTemplate(jdbcTemplate);
				// The view's model supplies the column list, so a view the operator cannot resolve
				// fails here and is reported by the catch below.
				Table table = dbView.getModelByViewName(from);
				List<Column> fieldList = table.getColumnList();
				
				rs = TableDataBuilder.buildColumnByComment(fieldList, queryName);
			} else {// SQL
				// Any type other than table or view is treated as SQL. The statement is built from
				// its params, rewritten for the current tenant's schema, then checked as a SELECT,
				// in the same order as validateSql.
				sql=DatasetBuilder.buildSql(sql, params);
				//多租户sql语句替换
				sql=TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),TenantUtil.getProviderId() ,sql);
				if (!isSelectStatement(sql)) {
					throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.validate.select"));
				}
				// The whole query is run only to read its metadata. Column names and types come
				// from the row set, not from the rows.
				SqlRowSet rowSet = jdbcTemplate.queryForRowSet(sql);
				SqlRowSetMetaData rowSetMetaData = rowSet.getMetaData();

				rs = TableDataBuilder.buildColumnByComment(rowSetMetaData, queryName);
			}
		} catch (Exception e) {
			// Every failure, including the non-SELECT rejection, is rewrapped into one
			// BaseException whose message embeds the original message. The original exception is
			// only logged here, not chained.
			message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.queryColumnList", new Object[] { e.getMessage() });
			logger.error(message, e);
			throw new BaseException(message);
		}
		
		return rs;
	}
	
	@ApiOperation(value = "设置分类", notes = "设置分类", extensions = { @Extension(name = "", properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> setCategory(
			@ApiParam(name = "typeId", value = "分类id", required = true) @RequestParam(name = "typeId", required = true)String typeId, 
			@ApiParam(name = "datasetIds", value = "数据集id数组", required = true) @RequestParam(name = "datasetIds", required = true) String[] datasetIds) throws Exception {
		APIResult<Void> result=new APIResult<Void>();
		try {
			logger.debug("com.lc.ibps.form.provider.DatasetProvider.setCategory()--->typeId={}, datasetIds={}", typeId, Arrays.toString(datasetIds));
			// Arrays.asList gives a fixed-size list backed by the request array, with duplicate
			// ids kept as given.
			List<String> defIdList=Arrays.asList(datasetIds);
			// Assigns the category typeId to each listed dataset through the domain bean.
			dataset.updateDefineType(typeId, defIdList);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.setCategory"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_FORM_DATASET.getCode()), e);
		}
		return result;
	}
}
