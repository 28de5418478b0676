// Stand-in for the host platform's PermissionServiceHelper, which can't be had here. It stands for
// a platform version without appendPermItemAuthUpgrade, so that callers take their own SQL path.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {

	private PermissionServiceHelper() {
	}
}
