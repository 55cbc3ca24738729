// Stand-in for the platform class kd.bos.servicehelper.user.UserServiceHelper: sign-in is not rebuilt, one user
// is always signed in.
package kd.bos.servicehelper.user;

import kd.bos.orm.DataStore;

public class UserServiceHelper {
	public static long getCurrentUserId() {
		return DataStore.CURRENT_USER_ID;
	}
}
