/*
 * Checks the tax plan upgrade that runs before the version's SQL. It copies old plans from
 * t_tctb_tax_plan into t_itp_proviston_plan. It copies old shares, with their locale, rule and org
 * rows, from the t_tctb_jsfashare tables into the t_tctb_jtfashare tables. Each test builds the
 * taxc schema, seeds old rows, runs the hook and reads the new tables through joins, so the
 * generated ids never need to be known. The cases are a full copy, numbers that already exist, an
 * unreadable old plan and a missing target table.
 */
package kd.taxc.tctb.mservice.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.service.upgrade.UpgradeResult;

public class TaxPlanUpgradeMServiceImplTest {

	private TestDatabase db;

	@Before
	public void createDatabase() throws SQLException {
		db = new TestDatabase("classpath:/taxc.sql");
	}

	@After
	public void dropDatabase() throws SQLException {
		db.close();
	}

	private UpgradeResult upgrade() {
		// Runs the before-SQL hook on dbKey taxc.
		return new TaxPlanUpgradeMServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "taxc", "upgrade.sql");
	}

	@Test
	public void copiesOldPlansAndSharesIntoTheNewTables() throws SQLException {
		// JS-001 has tax dimension ",1,2," and business dimension 901; JS-002 has an empty
		// dimension and 0, which gives the contrasting case for each derived column.
		db.execute("INSERT INTO t_tctb_tax_plan VALUES (1001, 'JS-001', 'One', 'B', 11, 12, '1', '2024-01-01 08:00:00', '2024-02-01 08:00:00', 1001, 501, ',1,2,', '2024-01-01 00:00:00', '2024-12-31 00:00:00', 901),"
				+ " (1002, 'JS-002', 'Two', 'B', 21, 22, '0', null, null, 1002, 502, '', null, null, 0)");
		db.execute("INSERT INTO t_tctb_jsfashare VALUES (2001, 'FT-001', 'Share', 'C', 11, 12, '1', '2024-01-01 08:00:00', null, 2001)");
		db.execute("INSERT INTO t_tctb_jsfashare_l VALUES (3001, 2001, 'zh_CN', 'Share CN'), (3002, 2001, 'en_US', 'Share EN')");
		// The rule rows point at the old plan ids 1002 and 1001; the copy must point them at the
		// new plans instead.
		db.execute("INSERT INTO t_tctb_jsfashare_rules VALUES (2001, 4001, 1, 1002), (2001, 4002, 2, 1001)");
		db.execute("INSERT INTO t_tctb_jsfashare_orgs VALUES (2001, 5001, 1, 100)");

		UpgradeResult result = upgrade();

		assertTrue(result.isSuccess());
		// This is the exact log text the service sets on success.
		assertEquals("taxplan update suceess!", result.getLog());
		// Status B comes out as C, tax system as 1 and plan use as 2, and the master id equals the
		// new id. For JS-001, ",1,2," gives fisdimprovision 1 and provision dimension
		// ",accountorg,businessdimension,"; for JS-002 the empty dimension gives 0 and an empty
		// string.
		assertEquals(Arrays.asList(
				"JS-001, One, C, 11, 12, 1, 2024-01-01 08:00:00, TRUE, 1, 501, 1, ,accountorg,businessdimension,, 2024-01-01 00:00:00, 2024-12-31 00:00:00, 2",
				"JS-002, Two, C, 21, 22, 0, null, TRUE, 1, 502, 0, , null, null, 2"),
				db.rows("SELECT fnumber, fname, fstatus, fcreatorid, fmodifierid, fenable, fcreatetime, fmasterid = fid, ftaxsystem, ftaxtype,"
						+ " fisdimprovision, fprovisiondimension, fstartdate, fenddate, fplanuse FROM t_itp_proviston_plan ORDER BY fnumber"));
		// Only JS-001, whose business dimension is 901, gets a business dimension row; JS-002's 0
		// yields none.
		assertEquals(Collections.singletonList("JS-001, 901"), db.rows("SELECT p.fnumber, d.fbasedataid FROM t_tctb_business_dimension d"
				+ " JOIN t_itp_proviston_plan p ON p.fid = d.fid"));
		assertEquals(Arrays.asList("FT-001, Share, en_US, Share EN", "FT-001, Share, zh_CN, Share CN"), db.rows("SELECT s.fnumber, s.fname,"
				+ " l.flocaleid, l.fname FROM t_tctb_jtfashare_l l JOIN t_tctb_jtfashare s ON s.fid = l.fid ORDER BY l.flocaleid"));
		// Rule seq 1 pointed at old id 1002 and now joins to JS-002, so ids are remapped plan by
		// plan rather than kept.
		assertEquals(Arrays.asList("1, JS-002", "2, JS-001"), db.rows("SELECT r.fseq, p.fnumber FROM t_tctb_jtfashare_rules r"
				+ " JOIN t_tctb_jtfashare s ON s.fid = r.fid JOIN t_itp_proviston_plan p ON p.fid = r.frule ORDER BY r.fseq"));
		assertEquals(Collections.singletonList("FT-001, 1, 100"), db.rows("SELECT s.fnumber, o.fseq, o.forg FROM t_tctb_jtfashare_orgs o"
				+ " JOIN t_tctb_jtfashare s ON s.fid = o.fid"));
	}

	@Test
	public void keepsPlansAndSharesWhoseNumbersAreAlreadyThere() throws SQLException {
		// This plan already holds number JS-001 under id 7 with a blank plan use.
		db.execute("INSERT INTO t_itp_proviston_plan (fid, fnumber, fplanuse) VALUES (7, 'JS-001', ' ')");
		db.execute("INSERT INTO t_tctb_jtfashare (fid, fnumber, fname) VALUES (8, 'FT-001', 'Present')");
		db.execute("INSERT INTO t_tctb_tax_plan (fid, fnumber, ftaxdimension) VALUES (1001, 'JS-001', ',1,')");
		db.execute("INSERT INTO t_tctb_jsfashare (fid, fnumber, fname) VALUES (2001, 'FT-001', 'Old'), (2002, 'FT-002', 'New')");
		db.execute("INSERT INTO t_tctb_jsfashare_l VALUES (3001, 2001, 'zh_CN', 'Old')");
		db.execute("INSERT INTO t_tctb_jsfashare_rules VALUES (2001, 4001, 1, 1001), (2002, 4002, 1, 1001)");
		db.execute("INSERT INTO t_tctb_jsfashare_orgs VALUES (2001, 5001, 1, 100)");

		assertTrue(upgrade().isSuccess());

		// No second JS-001 is inserted and id 7 stays, but its plan use, blank before, reads
		// ",1,", the old plan's tax dimension.
		assertEquals(Collections.singletonList("7, JS-001, ,1,"), db.rows("SELECT fid, fnumber, fplanuse FROM t_itp_proviston_plan"));
		// FT-001 keeps its present name instead of the old one, and only FT-002 is copied.
		assertEquals(Arrays.asList("FT-001, Present", "FT-002, New"), db.rows("SELECT fnumber, fname FROM t_tctb_jtfashare ORDER BY fnumber"));
		// Only FT-002's rule is copied, and its old plan id 1001 now points at id 7, the plan
		// matched by number JS-001.
		assertEquals(Collections.singletonList("FT-002, 7"), db.rows("SELECT s.fnumber, r.frule FROM t_tctb_jtfashare_rules r"
				+ " JOIN t_tctb_jtfashare s ON s.fid = r.fid"));
		// FT-001 was skipped, so its locale and org rows are not copied either; the two counts are
		// summed into one value.
		assertEquals(Collections.singletonList("0"), db.rows("SELECT (SELECT COUNT(*) FROM t_tctb_jtfashare_l) + (SELECT COUNT(*) FROM t_tctb_jtfashare_orgs)"));
	}

	@Test
	public void failsAndInsertsNoPlanWhenAnOldPlanCannotBeRead() throws SQLException {
		// JS-002's null tax dimension is what makes its row unreadable.
		db.execute("INSERT INTO t_tctb_tax_plan (fid, fnumber, ftaxdimension) VALUES (1001, 'JS-001', ',1,'), (1002, 'JS-002', null)");

		assertFalse(upgrade().isSuccess());

		// Not even JS-001, read before the bad row, is inserted: one failing old plan leaves the
		// new table empty.
		assertEquals(Collections.singletonList("0"), db.rows("SELECT COUNT(*) FROM t_itp_proviston_plan"));
	}

	@Test
	public void reportsFailureWithTheStackTraceWhenATableIsMissing() throws SQLException {
		db.execute("DROP TABLE t_itp_proviston_plan");

		UpgradeResult result = upgrade();

		assertFalse(result.isSuccess());
		// Failure is reported through the result, not thrown, with this exact log text.
		assertEquals("taxplan update erro!", result.getLog());
		// The error info holds the upper-case table name from H2 and a frame of the service, so it
		// carries the full stack trace.
		assertTrue(result.getErrorInfo(), result.getErrorInfo().contains("T_ITP_PROVISTON_PLAN"));
		assertTrue(result.getErrorInfo(), result.getErrorInfo().contains("at kd.taxc.tctb.mservice.upgrade.TaxPlanUpgradeMServiceImpl"));
	}
}
