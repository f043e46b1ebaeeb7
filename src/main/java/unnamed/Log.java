package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日志类
 * 
 */
public final class Log {

	/**
	 * Only levels at or below this value are printed; every level constant except X_RDEBUG (6) is
	 * at or below it.
	 */
	private static byte maxLevel = 6;

	public static void log(String str, Object obj, byte level) {
		String className = "noname";
		if (obj != null) {
			className = obj.getClass().getName();
		}

		// The level filter runs after the class name lookup, so a suppressed call still pays for
		// getClass().getName().
		if (level > maxLevel)
			return;

		String strLog = "";

		switch (level) {
		// No break here on purpose: X_RDEBUG prints and shows its text, then falls into MOBILE_LOG
		// and prints and shows it again.
		case X_RDEBUG:
			System.out.println("===" + str + "===");
			DebugForm.debugLog("===" + str + "===");
			// 继续按 MOBILE_LOG 处理
		case MOBILE_LOG:
			System.out.println("===" + str + "===");
			strLog = "===" + str + "===";
			break;
		case XWI_DEBUG:
			System.out.println("\n========华丽的分割线=========\n" + timestamp() + "[HTTP][" + className + "]:" + str);
			strLog = "\n========华丽的分割线=========\n" + timestamp() + "[HTTP][" + className + "]:" + str;
			break;
		case XMEM_DEBUG:
			System.out.println(timestamp() + "[MEM][" + className + "]:" + str);
			strLog = timestamp() + "[MEM][" + className + "]:" + str;
			break;
		case XMOB_NO_OUT:
			System.out.println(str);
			strLog = str;
			break;
		case STAT:
			System.out.println(str);
			strLog = str;
			break;
		case WARN:
			System.out.println(str);
			strLog = str;
			break;
		case ERROR:
			System.out.println(str);
			strLog = str;
			break;
		case INFOR:
			System.out.println(str);
			strLog = str;
			break;
		// Unknown levels return before DebugForm.debugLog, so they reach neither the console nor the
		// screen.
		default:
			return;
		}

		// 输出到屏幕上
		DebugForm.debugLog(strLog);
	}

	private static String timestamp() {
		String time = "";
		// Always formats in GMT+8, whatever the device zone. Fields are not zero-padded, e.g.
		// "[2024-3-5 9:7:2]".
		Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		time += "[" + cl.get(Calendar.YEAR) + "-" + (cl.get(Calendar.MONTH) + 1)
				+ "-" + cl.get(Calendar.DATE) + " "
				+ cl.get(Calendar.HOUR_OF_DAY) + ":" + cl.get(Calendar.MINUTE)
				+ ":" + cl.get(Calendar.SECOND) + "]";
		return time;
	}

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
