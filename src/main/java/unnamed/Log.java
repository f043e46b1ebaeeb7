/*
 * Static logger that writes a message to standard output, formatted according to its level, and
 * also passes the text to DebugForm.debugLog. Levels above maxLevel are dropped. X_RDEBUG falls
 * through into MOBILE_LOG, so its text is printed twice and sent to DebugForm twice.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日志类
 * 
 */
public final class Log {

	/**
	 * Only levels at or below this value are printed; X_RDEBUG (6) is the highest level constant,
	 * so every level constant is at or below it.
	 */
	private static byte maxLevel = 6;

	public static void log(String message, Object source, byte level) {
		String className = "noname";
		if (source != null) {
			className = source.getClass().getName();
		}

		// className is computed before this filter. Negative levels such as XMEM_DEBUG and
		// MOBILE_LOG always pass.
		if (level > maxLevel)
			return;

		String logText = "";

		switch (level) {
		case X_RDEBUG:
			System.out.println("===" + message + "===");
			DebugForm.debugLog("===" + message + "===");
			// 继续按 MOBILE_LOG 处理
		case MOBILE_LOG:
			System.out.println("===" + message + "===");
			logText = "===" + message + "===";
			break;
		case XWI_DEBUG:
			System.out.println("\n========华丽的分割线=========\n" + timestamp() + "[HTTP][" + className + "]:" + message);
			logText = "\n========华丽的分割线=========\n" + timestamp() + "[HTTP][" + className + "]:" + message;
			break;
		case XMEM_DEBUG:
			System.out.println(timestamp() + "[MEM][" + className + "]:" + message);
			logText = timestamp() + "[MEM][" + className + "]:" + message;
			break;
		case XMOB_NO_OUT:
			System.out.println(message);
			logText = message;
			break;
		case STAT:
			System.out.println(message);
			logText = message;
			break;
		case WARN:
			System.out.println(message);
			logText = message;
			break;
		case ERROR:
			System.out.println(message);
			logText = message;
			break;
		case INFOR:
			System.out.println(message);
			logText = message;
			break;
		// Unknown levels return before DebugForm.debugLog, so they reach neither the console nor the
		// screen.
		default:
			return;
		}

		// 输出到屏幕上
		DebugForm.debugLog(logText);
	}

	/**
	 * Uses a fixed GMT+8 zone, and no field is zero-padded, so 9:05:03 prints as 9:5:3. One is
	 * added to the month because Calendar months count from 0.
	 */
	private static String timestamp() {
		String time = "";
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		time += "[" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
				+ "-" + calendar.get(Calendar.DATE) + " "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE)
				+ ":" + calendar.get(Calendar.SECOND) + "]";
		return time;
	}

	/**
	 * These values are not ordered by severity; they are only compared against maxLevel and
	 * matched in the switch.
	 */
	public static final byte XMEM_DEBUG = -1;
	public static final byte XWI_DEBUG = 5;
	public static final byte X_RDEBUG = 6;
	public static final byte MOBILE_LOG = -7;
	public static final byte INFOR = 4;
	public static final byte WARN = 3;
	public static final byte ERROR = 2;
	public static final byte STAT = 1;
	public static final byte XMOB_NO_OUT = 0;
}
