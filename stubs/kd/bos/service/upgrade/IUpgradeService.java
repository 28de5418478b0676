// Stand-in for the host platform's IUpgradeService, which can't be had here: the hooks that the
// platform calls before and after a version's SQL. A hook that a service doesn't override does
// nothing and succeeds.
package kd.bos.service.upgrade;

public interface IUpgradeService {

	default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		result.setSuccess(true);
		return result;
	}

	default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		result.setSuccess(true);
		return result;
	}
}
