// Stand-in for the host platform's PermResult, which can't be had here.
package kd.bos.permission.model;

public class PermResult {

	private boolean ok;

	public boolean isOk() {
		return ok;
	}
}
