// Stand-in for the host platform's DBRoute, which can't be had here: it only names a route.
package kd.bos.db;

public class DBRoute {

	private final String routeKey;

	private DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	@Override
	public String toString() {
		return routeKey;
	}
}
