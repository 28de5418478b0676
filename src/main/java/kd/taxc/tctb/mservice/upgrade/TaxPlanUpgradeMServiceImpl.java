package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class TaxPlanUpgradeMServiceImpl implements IUpgradeService {

	private static final Log logger = LogFactory.getLog(TaxPlanUpgradeMServiceImpl.class);
	private static final String TABLE_PLAN_MAIN = "t_itp_proviston_plan";
	private static final String TABLE_PLAN_BUSINESSDIM = "t_tctb_business_dimension";
	private static final String TABLE_PLAN_SHARE = "t_tctb_jtfashare";
	private static final String TABLE_PLAN_SHARE_L = "t_tctb_jtfashare_l";
	private static final String TABLE_PLAN_ENTRY_RULE = "t_tctb_jtfashare_rules";
	private static final String TABLE_PLAN_ENTRY_ORG = "t_tctb_jtfashare_orgs";
	private static final String SQL_SELECT_EXISTPLANNUMBER = "SELECT fid, fnumber FROM " + TABLE_PLAN_MAIN;      // 查询新表t_itp_proviston_plan中存在的主键fnumber和id
	private static final String SQL_SELECT_EXSITSHARENUMBER = "SELECT fid, fnumber FROM " + TABLE_PLAN_SHARE;    // 查询新表中存在的主键fnumber和id
	/**
	 * Only rows whose fplanuse is exactly one space are changed. This runs before the inserts, so
	 * rows added by this upgrade keep "2".
	 */
	private static final String SQL_UPDATE_PLAN = "update  " + TABLE_PLAN_MAIN + " set fplanuse =',1,' where  fplanuse = ' '"; // 改造前计划的使用方案默认为1,就是1个字符
	private static final String SQL_INSER_PLAN = "INSERT INTO " + TABLE_PLAN_MAIN + "(fid, fnumber, fname, fstatus, fcreatorid, fmodifierid, fenable, fcreatetime, fmodifytime, fmasterid, ftaxsystem, ftaxtype, fsystemset, fcycle, fmethod, ftaxarea, fbooktype,  fisdimprovision, fprovisiondimension, fstartdate, fenddate,  fplanuse)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";  // 计划的sql
	private static final String SQL_INSER_PLAN_BUSINESSDIM = "INSERT INTO " + TABLE_PLAN_BUSINESSDIM + "(fpkid, fid, fbasedataid)VALUES(?, ?, ?)";   // 计划的业务利润维度sql
	private static final String SQL_INSER_SHARE = "INSERT INTO " + TABLE_PLAN_SHARE + "(fid, fnumber, fname, fstatus, fcreatorid, fmodifierid, fenable, fcreatetime, fmodifytime, fmasterid)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";  // 分摊方案的sql
	private static final String SQL_INSER_SHARE_L = "INSERT INTO " + TABLE_PLAN_SHARE_L + "(fpkid, fid, flocaleid, fname)VALUES(?, ?, ?, ?);"; // 分摊方案的多语言sql
	private static final String SQL_INSER_SHARE_RULE = "INSERT INTO " + TABLE_PLAN_ENTRY_RULE + "(fid, fentryid, fseq,  frule)VALUES(?, ?, ?, ?);"; // 分摊方案的按规则sql
	private static final String SQL_INSER_SHARE_ORG = "INSERT INTO " + TABLE_PLAN_ENTRY_ORG + "(fid, fentryid, fseq, forg)VALUES(?, ?, ?, ?);"; // 分摊方案的按组织sql
	private UpgradeResult result = new UpgradeResult();

	private boolean success = true;

	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		try {
			// Key is the old plan id and value is the new or already existing plan id.
			Map<Long, Long> planIdTranslate = new HashMap<>(8);// 旧数据的但数据主键和新数据主键的对应关系，以旧主键作为key，存入单/多上数据时，都需要获取新主键
			updateJtOld();
			// Must run before updateJsShare: it fills planIdTranslate, which the rule entries use
			// to turn old plan ids into new ones. Swapping the calls would leave every rule null.
			updateJsOld(planIdTranslate);  // 方案和业务利润维度
			updateJsShare(planIdTranslate);
			result.setLog("taxplan update suceess!");
			// success is never set to false in this class. Only an exception that reaches this
			// method marks the result as failed.
			result.setSuccess(success);
			return this.result;
		} catch (Exception e) {
			result.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
			result.setSuccess(false);
			result.setLog("taxplan update erro!");
			return this.result;
		}
	}

	/**
	 * 更新老金税的计划主表中fplanuse的字段，老金税默认为1，就是存入一个字符串的1而已
	 */
	private void updateJtOld() {
		DB.execute(DBRoute.of("taxc"), SQL_UPDATE_PLAN);
	}

	/**
	 * 获取新功能的主表中已经存在的fnumber和fid
	 */
	private Map<String, Long> getNumbersFromNewJsPlan() {
		Map<String, Long> map = new HashMap<>(8);
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), SQL_SELECT_EXISTPLANNUMBER)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				String number = row.getString("fnumber");
				Long id = row.getLong("fid");
				map.put(number, id);
			}
		} catch (Exception e) {
			// Rethrown: an empty or partial map would have every old row missing from it inserted again.
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
		return map;
	}

	/**
	 * 获取新功能的分摊方案表中已经存在的fnumber和fid
	 */
	private Map<String, Long> getNumbersFromNewJsShare() {
		Map<String, Long> map = new HashMap<>(8);
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), SQL_SELECT_EXSITSHARENUMBER)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				String number = row.getString("fnumber");
				Long id = row.getLong("fid");
				map.put(number, id);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
		return map;
	}

	/**
	 * 开始更新计划发方案单据
	 */
	private void updateJsOld(Map<Long, Long> planIdTranslate) {
		Map<String, Long> existNumbers = getNumbersFromNewJsPlan();
		List<Object[]> taxPlanInserList = new ArrayList<>(10);// 计划参数
		List<Object[]> businessDimInserList = new ArrayList<>(10); // 业务利润维度参数
		getPlanInserParams(taxPlanInserList, businessDimInserList, existNumbers, planIdTranslate);
		// Plans are inserted before their business-dimension rows, which reference planId.
		if (taxPlanInserList.size() > 0) {
			DB.executeBatch(DBRoute.of("taxc"), SQL_INSER_PLAN, taxPlanInserList);
		}
		if (businessDimInserList.size() > 0) {
			DB.executeBatch(DBRoute.of("taxc"), SQL_INSER_PLAN_BUSINESSDIM, businessDimInserList);
		}
	}

	/**
	 * 开始更新分摊方案
	 */
	private void updateJsShare(Map<Long, Long> planIdTranslate) {
		List<Object[]> taxPlanShareInsertList = new ArrayList<>(10);// 计划分摊方案的参数
		List<Object[]> taxPlanShareLInsertList = new ArrayList<>(10); // 计划分摊方案的多语言参数
		List<Object[]> planEntryInsertList = new ArrayList<>(10);// 计划分摊方案的按规则分摊参数
		List<Object[]> orgEntryInsertList = new ArrayList<>(10);// 计划分摊方案的按组织分摊参数
		getPlanShareInsertParams(taxPlanShareInsertList, taxPlanShareLInsertList, planEntryInsertList, orgEntryInsertList, planIdTranslate);
		// Share headers are inserted before their language, rule and org rows, which carry the
		// same new id.
		if (taxPlanShareInsertList.size() > 0) {
			DB.executeBatch(DBRoute.of("taxc"), SQL_INSER_SHARE, taxPlanShareInsertList);
		}
		if (taxPlanShareLInsertList.size() > 0) {
			DB.executeBatch(DBRoute.of("taxc"), SQL_INSER_SHARE_L, taxPlanShareLInsertList);
		}
		if (planEntryInsertList.size() > 0) {
			DB.executeBatch(DBRoute.of("taxc"), SQL_INSER_SHARE_RULE, planEntryInsertList);
		}
		if (orgEntryInsertList.size() > 0) {
			DB.executeBatch(DBRoute.of("taxc"), SQL_INSER_SHARE_ORG, orgEntryInsertList);
		}
	}

	/**
	 * 组装计划的参数
	 */
	private void getPlanInserParams(List<Object[]> taxPlanInserList, List<Object[]> businessDimInserList, Map<String, Long> existNumbers, Map<Long, Long> planIdTranslate) {
		String oldPlanSql = "select fid, fnumber, fname, fstatus, fcreatorid, fmodifierid, fenable, fcreatetime, fmodifytime, fmasterid, ftaxtype, ftaxdimension, fstartdate, fenddate, fbusinessdimesion from t_tctb_tax_plan";
		try (DataSet planDs = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), oldPlanSql)) {
			while (planDs.hasNext()) {
				Row row = planDs.next();
				Long oldPlanId = row.getLong("fid");
				// The id is generated before the existence check, so skipped rows still use up one
				// id each.
				Long planId = DB.genLongId(TABLE_PLAN_MAIN);
				String number = row.getString("fnumber");
				if (existNumbers.containsKey(number)) {// 优化种已存在的计划数据跳过
					// A plan whose number already exists in the new table is not inserted again.
					// Its old id still maps to the existing new id, so rule entries that reference
					// it resolve to that row.
					planIdTranslate.put(oldPlanId, existNumbers.get(number));
					continue;
				}
				planIdTranslate.put(oldPlanId, planId);
				String name = row.getString("fname");
				Long taxType = row.getLong("ftaxtype"); // 主表税种
				String taxDim = translateTaxDim(row.getString("ftaxdimension")); // 税收口径
				Long businessDim = row.getLong("fbusinessdimesion"); // 业务利润维度
				Date startDate = row.getDate("fstartdate"); // 开始时间
				Date endDate = row.getDate("fenddate"); // 结束时间
				Object enable = row.get("fenable"); // 启用状态
				Long creator = row.getLong("fcreatorid"); // 创建人
				Date createTime = row.getDate("fcreatetime");
				Long modifer = row.getLong("fmodifierid");
				Date modifytime = row.getDate("fmodifytime");
				Long taxarea = 1708040530098667520L;
				// Any non-empty translated scope turns on dimension provisioning.
				String isdimprovision = StringUtil.isNotEmpty(taxDim) ? "1" : "0"; // 是否维度归集，口径不为空即为维度
				// The order must match the column list in SQL_INSER_PLAN. The plan's own id is its
				// fmasterid, and fplanuse is "2" for migrated plans.
				Object[] planParam = new Object[]{
						planId,
						number,
						name,
						"C", // 此处为初始状态为C(暂存)
						creator,
						modifer,
						enable,
						createTime,
						modifytime,
						planId,
						1,
						taxType,
						'0',
						"",
						" ",
						taxarea,
						" ",
						isdimprovision,
						taxDim,
						startDate,
						endDate,
						"2"
				};
				taxPlanInserList.add(planParam);
				// A zero id is treated the same as no business dimension being chosen.
				if (businessDim != null && businessDim.compareTo(0L) != 0) {// 在对应方案选择了业务利润维度
					// 穿件业务利润维度参数
					Object[] businessDimParam = new Object[]{
							DB.genLongId(TABLE_PLAN_BUSINESSDIM),
							planId,
							businessDim
					};
					businessDimInserList.add(businessDimParam);
				}
			}
		} catch (Exception e) {
			// Rethrown, so no plan is inserted and the upgrade reports the failure.
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
	}


	/**
	 * 组装计划分摊方案的参数
	 */
	private void getPlanShareInsertParams(List<Object[]> taxPlanShareInsertList, List<Object[]> taxPlanShareLInsertList,
										  List<Object[]> planEntryInsertList, List<Object[]> orgEntryInsertList, Map<Long, Long> planIdTranslate) {
		Map<Long, Long> shareIdTranslate = new HashMap<>(8);// 记录旧的分摊方案id对新分摊方案id的映射
		Map<String, Long> existShareNumber = getNumbersFromNewJsShare();
		Set<Long> existOldShareId = new HashSet<>(8); // 旧分摊方案中已经存在的number旧id
		String oldPlanShareSql = "select fid, fnumber, fname, fstatus, fcreatorid, fmodifierid, fenable, fcreatetime, fmodifytime, fmasterid from t_tctb_jsfashare";
		try (DataSet shareDs = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), oldPlanShareSql)) {
			while (shareDs.hasNext()) {
				Row row = shareDs.next();
				Long oldId = row.getLong("fid");
				Long id = DB.genLongId(TABLE_PLAN_SHARE);
				// The mapping is stored before the existence check. Skipped shares are recorded in
				// existOldShareId instead, and the child loops below check that set first.
				shareIdTranslate.put(oldId, id);
				String number = row.getString("fnumber");
				if (existShareNumber.containsKey(number)) {// 新计划方案分摊表中已经存在fnumber
					existOldShareId.add(oldId);
					continue;
				}
				String name = row.getString("fname"); // 名称
				String status = row.getString("fstatus");
				Long creatorId = row.getLong("fcreatorid");
				Long modifierid = row.getLong("fmodifierid");
				String enable = row.getString("fenable");
				Date createtime = row.getDate("fcreatetime");
				Date modifytime = row.getDate("fmodifytime");
				Long masterid = row.getLong("fmasterid");
				Object[] params = {
						id,
						number,
						name,
						status,
						creatorId,
						modifierid,
						enable,
						createtime,
						modifytime,
						masterid
				};
				taxPlanShareInsertList.add(params);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
		// 开始多语言
		String shareMultiLangSql = "select fpkid, fid, flocaleid, fname from t_tctb_jsfashare_l";
		try (DataSet shareLDs = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), shareMultiLangSql)) {
			while (shareLDs.hasNext()) {
				Row row = shareLDs.next();
				Long oldId = row.getLong("fid");  // 这里需要将老的id对应新的id
				// Entries of shares that were skipped as already present are not copied again.
				if (existOldShareId.contains(oldId)) {// 已存在的计划方案号
					continue;
				}
				// If a child row's fid matches no old share, this is null and the row is inserted
				// with a null parent id.
				Long id = shareIdTranslate.get(oldId);
				Long pkid = DB.genLongId(TABLE_PLAN_SHARE_L);
				String localeid = row.getString("flocaleid");
				String name = row.getString("fname");
				Object[] params = {
						pkid,
						id,
						localeid,
						name
				};
				taxPlanShareLInsertList.add(params);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
		// 开始按规则分摊，这个规则就是计划id
		String sharePlanEntrySql = "select fid, fentryid, fseq,  frule from t_tctb_jsfashare_rules";
		try (DataSet planEntryDs = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), sharePlanEntrySql)) {
			while (planEntryDs.hasNext()) {
				Row row = planEntryDs.next();
				Long oldId = row.getLong("fid");  // 这里需要将老的id对应新的id
				if (existOldShareId.contains(oldId)) {// 已存在的计划方案号
					continue;
				}
				Long id = shareIdTranslate.get(oldId);
				Long entryId = DB.genLongId(TABLE_PLAN_ENTRY_RULE);
				// Unboxed to int, so a null fseq throws and fails the upgrade.
				int seq = row.getInteger("fseq");
				// Yields null when the old plan id matches no row read by getPlanInserParams.
				Long rule = planIdTranslate.get(row.getLong("frule")); // 规则  此处的id为旧的计划列表的id，需要先更新计划列表才能转换
				Object[] params = {
						id,
						entryId,
						seq,
						rule
				};
				planEntryInsertList.add(params);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
		// 开始按组织分摊
		String shareOrgEntrySql = "select fid, fentryid, fseq, forg from t_tctb_jsfashare_orgs";
		try (DataSet orgEntryDs = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), shareOrgEntrySql)) {
			while (orgEntryDs.hasNext()) {
				Row row = orgEntryDs.next();
				Long oldId = row.getLong("fid");  // 这里需要将老的id对应新的id
				if (existOldShareId.contains(oldId)) {// 已存在的计划方案号
					continue;
				}
				Long id = shareIdTranslate.get(oldId);
				Long entryId = DB.genLongId(TABLE_PLAN_ENTRY_ORG);
				// Unboxed to int, so a null fseq throws and fails the upgrade.
				int seq = row.getInteger("fseq");
				Long org = row.getLong("forg"); // 组织
				Object[] params = {
						id,
						entryId,
						seq,
						org
				};
				orgEntryInsertList.add(params);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
			throw e;
		}
	}

	/**
	 * Replaces every '1' with accountorg and every '2' with businessdimension. For example,
	 * ",1,2," becomes ",accountorg,businessdimension,". A null input throws NullPointerException,
	 * which fails the upgrade.
	 */
	private String translateTaxDim(String oldTaxDim) {
		oldTaxDim = oldTaxDim.replaceAll("1", "accountorg");
		oldTaxDim = oldTaxDim.replaceAll("2", "businessdimension");
		return oldTaxDim;
	}
}
