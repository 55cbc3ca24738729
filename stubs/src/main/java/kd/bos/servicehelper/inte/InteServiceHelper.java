// Stand-in for the platform class kd.bos.servicehelper.inte.InteServiceHelper: every user formats dates yyyy-MM-dd.
package kd.bos.servicehelper.inte;

public class InteServiceHelper {
	public static UserFormat getUserFormat(long userId) {
		return new UserFormat();
	}

	public static class UserFormat {
		public DateFormat getDateFormat() {
			return new DateFormat();
		}
	}

	public static class DateFormat {
		public String getDateFormat() {
			return "yyyy-MM-dd";
		}
	}
}
