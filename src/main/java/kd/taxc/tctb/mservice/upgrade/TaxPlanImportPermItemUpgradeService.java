/*
 * Moves the stored permissions for one entity to a new permission item during an upgrade step.
 * afterExecuteSqlWithResult first looks up PermissionServiceHelper.appendPermItemAuthUpgrade by
 * reflection and hands it the static mapping list. If that method is not present, it falls back to
 * upgradePermItemBySql, which rewrites rows in five permission tables directly. That fallback is
 * limited to the business app found by getBizappByNum("basedata").
 */
package kd.taxc.tctb.mservice.upgrade;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * @Description 计税方案引入权限数据升级
 */
public class TaxPlanImportPermItemUpgradeService implements IUpgradeService {

	private static final Log logger = LogFactory.getLog(TaxPlanImportPermItemUpgradeService.class);

	/**
	 * Each row holds the target entity and item in slots 0 and 1, the source entity and item in
	 * slots 2 and 3, and a null in slot 4. The fallback fills slot 4 with the app id.
	 */
	private static List<Object[]> oldEntPerItem2NewMapList = new ArrayList<Object[]>(10);

	static {
		 Object[] mapItems = null;

	     //增加 计提方案单据权限
	  mapItems = new Object[] {"itp_proviston_plan","4730fc9f000003ae", "itp_proviston_plan", "47156aff000000ac", null};//计提方案
	  oldEntPerItem2NewMapList.add(mapItems);

	}

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		result.setEl("warning");
		try {
			logger.info("计税方案引入权限数据升级，开始执行");
			long start = System.currentTimeMillis();
			try {
				StringBuilder pProcessInfo = new StringBuilder();
				Method appendPermItemAuthUpgrade = PermissionServiceHelper.class.getMethod("appendPermItemAuthUpgrade",
						List.class, StringBuilder.class);
				// The method is looked up and invoked as static, so null is passed as the target.
				// Any other reflection or invocation failure reaches the outer catch.
				PermResult upgradeResult = (PermResult) appendPermItemAuthUpgrade.invoke(null, oldEntPerItem2NewMapList,
						pProcessInfo);

				if (upgradeResult.isOk()) {
					result.setSuccess(true);
				} else {
					result.setSuccess(false);
					// pProcessInfo is filled by the helper during the call and is only read when
					// the helper reports failure.
					result.setErrorInfo(pProcessInfo.toString());
				}
			} catch (NoSuchMethodException e) {
				logger.error("PermissionServiceHelper.appendPermItemAuthUpgrade，数据升级失败：" + e.getMessage(), e);
				upgradePermItemBySql();
				// Success is reported without checking what the fallback changed. A database
				// exception from it still goes to the outer catch.
				result.setSuccess(true);
			}
			logger.info("计税方案引入权限数据升级，总体耗时：" + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			result.setErrorInfo(e.getMessage());
			result.setSuccess(false);
			logger.error("计税方案引入权限数据升级-升级程序升级执行异常。", e);
			// The error is rethrown, so the result fields set just above are never returned to the
			// caller.
			throw new KDBizException("TaxPlanPermItemUpgradeService erro:" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
		return result;
	}

	/**
	 * 手动处理升级
	 */
	private void upgradePermItemBySql() {

		String bizAppId = getBizappByNum("basedata");
		if (bizAppId == null || bizAppId.length() == 0) {

			// With no matching app, nothing is updated, yet the caller still marks the upgrade
			// successful.
			return;
		}

		DBRoute dbRoute = DBRoute.of("sys");
		List<Object[]> permitemParamList = new ArrayList<Object[]>(10);
		Object[] objects = null;
		int size = oldEntPerItem2NewMapList.size();
		for (int i = 0; i < size; i++) {
			objects = oldEntPerItem2NewMapList.get(i);
			// A fresh array keeps the shared static rows unchanged. Slot 4 becomes the app id,
			// which binds to the fbizappid condition in each update.
			Object[] permitemObject = new Object[5];
			permitemObject[0] = objects[0];
			permitemObject[1] = objects[1];
			permitemObject[2] = objects[2];
			permitemObject[3] = objects[3];
			permitemObject[4] = bizAppId;
			permitemParamList.add(permitemObject);
		}
		///t_perm_userpermdetail
		String userpermdetailSQL = "update t_perm_userpermdetail set FENTITYTYPEID = ?,fpermitemid = ? WHERE FENTITYTYPEID = ? and fpermitemid = ? and fbizappid=?";
		// The same parameter list drives all five updates, and each one only rewrites rows that
		// still carry the source entity and item.
		DB.executeBatch(dbRoute, userpermdetailSQL, permitemParamList);
		///t_perm_rolepermdetial
		String rolepermdetialSQL = "update t_perm_rolepermdetial set FENTITYTYPEID = ?,fpermitemid = ? WHERE FENTITYTYPEID = ? and fpermitemid = ? and fbizappid=?";
		DB.executeBatch(dbRoute, rolepermdetialSQL, permitemParamList);
		///t_perm_disfunperm
		String disfunpermSQL = " update t_perm_disfunperm "
				+ " set FENTITYTYPEID = ?,fpermitemid = ? WHERE FENTITYTYPEID = ? and fpermitemid = ? and fbizappid=?";
		DB.executeBatch(dbRoute, disfunpermSQL, permitemParamList);
		//t_perm_bizroleperm
		String bizrolepermSQL = "update t_perm_bizroleperm set FENTITYTYPEID = ?,fpermitemid = ? WHERE FENTITYTYPEID = ? and fpermitemid = ? and fbizappid=?";
		DB.executeBatch(dbRoute, bizrolepermSQL, permitemParamList);
		//t_perm_bizroledisperm
		String bizroledispermSQL = "update t_perm_bizroledisperm set FENTITYTYPEID = ?,fpermitemid = ? WHERE FENTITYTYPEID = ? and fpermitemid = ? and fbizappid=?";
		DB.executeBatch(dbRoute, bizroledispermSQL, permitemParamList);
	}

	/**
	 * 根据业务应用的编码获取id
	 */
	public static String getBizappByNum(String num) {
		QFilter bizappidQfilter = new QFilter("number", "=", num);
		DynamicObjectCollection bizappObj = QueryServiceHelper.query("bos_devportal_bizapp", "id",
				new QFilter[]{bizappidQfilter});
		// Returns null when no app has this number, so callers must treat null as not found.
		if (bizappObj == null || bizappObj.size() == 0) {
			return null;
		}
		// If several apps share the number, only the first row's id is used.
		DynamicObject bizappDy = bizappObj.get(0);
		return bizappDy.getString("id");
	}

}
