// Example start, standing in for the host platform that loads the upgrade services: it calls the
// tax plan data upgrade before the version's SQL and the permission item upgrade after it, on the
// database whose URL is the system property db.url.
package kd.bos.service.upgrade;

import kd.taxc.tctb.mservice.upgrade.TaxPlanImportPermItemUpgradeService;
import kd.taxc.tctb.mservice.upgrade.TaxPlanUpgradeMServiceImpl;

public class UpgradeExample {

	public static void main(String[] args) {
		print("TaxPlanUpgradeMServiceImpl", new TaxPlanUpgradeMServiceImpl().beforeExecuteSqlWithResult(null, null, "taxc", null));
		print("TaxPlanImportPermItemUpgradeService", new TaxPlanImportPermItemUpgradeService().afterExecuteSqlWithResult(null, null, "sys", null));
	}

	private static void print(String service, UpgradeResult result) {
		System.out.println(service + ": success=" + result.isSuccess() + ", log=" + result.getLog() + ", errorInfo=" + result.getErrorInfo());
	}
}
