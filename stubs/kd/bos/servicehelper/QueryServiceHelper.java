// Stand-in for the host platform's QueryServiceHelper, which can't be had here: an entity is read
// from the table of the same name, a field from the column "f" + field.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	private QueryServiceHelper() {
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		List<String> columns = new ArrayList<>();
		for (String field : selectFields.split(",")) {
			columns.add("f" + field.trim() + " AS " + field.trim());
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ").append(entityName);
		Object[] params = new Object[filters.length];
		for (int i = 0; i < filters.length; i++) {
			sql.append(i == 0 ? " WHERE f" : " AND f").append(filters[i].getProperty()).append(' ').append(filters[i].getCP()).append(" ?");
			params[i] = filters[i].getValue();
		}
		DynamicObjectCollection result = new DynamicObjectCollection();
		try (DataSet ds = DB.queryDataSet(QueryServiceHelper.class.getName(), DBRoute.of("sys"), sql.toString(), params)) {
			while (ds.hasNext()) {
				result.add(new DynamicObject(ds.next()));
			}
		}
		return result;
	}
}
