// Stand-in for the host platform's DataSet, which can't be had here: rows that DB read in full.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements AutoCloseable {

	private final Iterator<Row> rows;

	public DataSet(List<Row> rows) {
		this.rows = rows.iterator();
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public Row next() {
		return rows.next();
	}

	/**
	 * Nothing is left open: DB closed its connection when it had read the rows.
	 */
	@Override
	public void close() {
	}
}
