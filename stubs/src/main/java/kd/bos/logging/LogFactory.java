// Stand-in for the platform class kd.bos.logging.LogFactory: logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		final Logger logger = Logger.getLogger(clazz.getName());
		return new Log() {
			// info and warn log at FINE, hidden by default.
			public void info(String msg) {
				logger.fine(msg);
			}

			public void warn(Object msg) {
				logger.log(Level.FINE, String.valueOf(msg));
			}

			public void error(String msg, Object... args) {
				logger.log(Level.WARNING, msg, args);
			}
		};
	}
}
