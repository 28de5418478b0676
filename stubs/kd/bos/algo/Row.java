// Stand-in for the host platform's Row, which can't be had here: one row's values, the column
// names matched without regard to case, SQL NULL read as null.
package kd.bos.algo;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Row {

	private final Map<String, Object> values;

	/**
	 * @param values the row's values, keyed by column name in upper case
	 */
	public Row(Map<String, Object> values) {
		this.values = values;
	}

	public Object get(String field) {
		return values.get(field.toUpperCase(Locale.ROOT));
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}

	public Long getLong(String field) {
		Number value = (Number) get(field);
		return value == null ? null : value.longValue();
	}

	public Integer getInteger(String field) {
		Number value = (Number) get(field);
		return value == null ? null : value.intValue();
	}

	public Date getDate(String field) {
		return (Date) get(field);
	}
}
