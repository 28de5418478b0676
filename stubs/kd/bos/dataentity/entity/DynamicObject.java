// Stand-in for the host platform's DynamicObject, which can't be had here: one queried row.
package kd.bos.dataentity.entity;

import kd.bos.algo.Row;

public class DynamicObject {

	private final Row row;

	public DynamicObject(Row row) {
		this.row = row;
	}

	public String getString(String field) {
		return row.getString(field);
	}
}
