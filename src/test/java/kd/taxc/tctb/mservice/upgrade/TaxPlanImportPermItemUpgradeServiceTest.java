/*
 * Checks the permission-item upgrade that runs after the version's SQL: in five permission tables,
 * only rows for entity itp_proviston_plan, item 47156aff000000ac and the app numbered basedata
 * should move to item 4730fc9f000003ae. Each test builds a fresh database from stubs/sys.sql and
 * seeds two apps and four rows per table. It then calls the service's after-SQL hook and compares
 * every table row by row. Further tests cover a missing basedata app, a missing table and the app
 * lookup by number.
 */
package kd.taxc.tctb.mservice.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.UpgradeResult;

public class TaxPlanImportPermItemUpgradeServiceTest {

	/**
	 * Each of these tables gets the same four rows in createDatabase and the same expectations in
	 * assertPermItems.
	 */
	private static final List<String> TABLES = Arrays.asList("t_perm_userpermdetail", "t_perm_rolepermdetial", "t_perm_disfunperm",
			"t_perm_bizroleperm", "t_perm_bizroledisperm");

	private TestDatabase db;

	@Before
	public void createDatabase() throws SQLException {
		// TestDatabase sets db.url, so the service's DB calls reach this same in-memory database.
		db = new TestDatabase("stubs/sys.sql");
		// Rows are (id, number), so getBizappByNum("basedata") resolves to app-base.
		db.execute("INSERT INTO bos_devportal_bizapp VALUES ('app-base', 'basedata'), ('app-other', 'other')");
		for (String table : TABLES) {
			// The first row is the target; each of the other three differs from it in exactly one
			// column (app, entity or item), so it must stay as it is.
			db.execute("INSERT INTO " + table + " VALUES ('itp_proviston_plan', '47156aff000000ac', 'app-base'),"
					+ " ('itp_proviston_plan', '47156aff000000ac', 'app-other'), ('other_entity', '47156aff000000ac', 'app-base'),"
					+ " ('itp_proviston_plan', 'other_item', 'app-base')");
		}
	}

	@After
	public void dropDatabase() throws SQLException {
		db.close();
	}

	private UpgradeResult upgrade() {
		return new TaxPlanImportPermItemUpgradeService().afterExecuteSqlWithResult("1.0", "1", "sys", "upgrade.sql");
	}

	/**
	 * Rows come back as "entity, item, app" in insertion order; only the first row's item is
	 * expected to take the given value.
	 */
	private void assertPermItems(String planItemOfBasedata) throws SQLException {
		for (String table : TABLES) {
			assertEquals(table, Arrays.asList("itp_proviston_plan, " + planItemOfBasedata + ", app-base",
					"itp_proviston_plan, 47156aff000000ac, app-other", "other_entity, 47156aff000000ac, app-base",
					"itp_proviston_plan, other_item, app-base"), db.rows("SELECT * FROM " + table));
		}
	}

	@Test
	public void movesThePlanPermissionRowsOfBasedataToTheNewItem() throws SQLException {
		assertTrue(upgrade().isSuccess());
		assertPermItems("4730fc9f000003ae");
	}

	@Test
	public void changesNothingWithoutABasedataApp() throws SQLException {
		// With no app numbered basedata the lookup gives null, and the upgrade must still succeed
		// without touching any row.
		db.execute("DELETE FROM bos_devportal_bizapp WHERE fnumber = 'basedata'");

		assertTrue(upgrade().isSuccess());
		assertPermItems("47156aff000000ac");
	}

	@Test
	public void throwsWithTheStackTraceWhenATableIsMissing() throws SQLException {
		db.execute("DROP TABLE t_perm_bizroledisperm");
		try {
			upgrade();
			fail("KDBizException expected");
		} catch (KDBizException e) {
			// H2 names the missing table in upper case, and the service frame in the message shows
			// that the stack trace is carried in the message text.
			assertTrue(e.getMessage(), e.getMessage().contains("T_PERM_BIZROLEDISPERM"));
			assertTrue(e.getMessage(), e.getMessage().contains("at kd.taxc.tctb.mservice.upgrade.TaxPlanImportPermItemUpgradeService"));
		}
	}

	@Test
	public void getBizappByNumGivesTheAppIdOrNull() {
		assertEquals("app-base", TaxPlanImportPermItemUpgradeService.getBizappByNum("basedata"));
		assertNull(TaxPlanImportPermItemUpgradeService.getBizappByNum("missing"));
	}
}
