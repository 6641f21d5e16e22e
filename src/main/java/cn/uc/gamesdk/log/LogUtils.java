/*
 * Shared static string helpers for the logger: blank checks, an external storage check, joining a
 * message with an exception's stack trace, backtick-joined record formatting from strings or maps,
 * and current-time formatting through LogDateFormatter. No state is kept.
 */
package cn.uc.gamesdk.log;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class LogUtils {

	/**
	 * 判断是否是空
	 * 
	 * @param str
	 * @return
	 */
	public static final boolean isEmpty(String str) {
		// Whitespace-only strings such as "  " count as empty.
		return (str == null || str.length() == 0 || str.trim().length() == 0);
	}

	/**
	 * SDCard 是否存在
	 * 
	 * @return
	 */
	public static boolean isSDCardMouted() {
		// True only when storage is mounted and its directory is writable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 连接字符串和异常内容
	 * 
	 * @param description
	 *            字符串
	 * @param e
	 *            异常<br>
	 *            如果异常为空则只返回字符串<br>
	 *            如果字符串为空或空串，并且异常不为空，则返回异常的堆栈字符串
	 * @return String
	 */
	public static final String join(String description, Exception e) {
		String cause = "";
		if (e != null) {
			if (!isEmpty(description)) {
				// For example, "timeout" followed by "\r\n" and the printed trace.
				cause = description + "\r\n" + getStackTrace(e);
			} else {
				cause = getStackTrace(e);
			}
		} else {
			// With no exception the description is returned unchanged, including null.
			cause = description;
		}

		return cause;
	}

	/**
	 * 获取Exception的堆栈信息
	 * 
	 * @param e
	 * @return
	 */
	private static String getStackTrace(Exception e) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes);
		// The trace goes into the byte buffer, and toString decodes it with the default charset.
		e.printStackTrace(out);
		String info = bytes.toString();

		return info;
	}

	/**
	 * 格式化log内容
	 * 
	 * @param logs
	 * @return
	 */
	public static String logFormatter(String... logs) {
		StringBuilder sb = new StringBuilder();
		int len = logs.length;
		for (int i = 0; i < len; i++) {
			// Blank entries become "" and are also overwritten in the array, so ("a", null, "b")
			// gives "a``b".
			sb.append(isEmpty(logs[i]) ? logs[i] = "" : logs[i]);
			if (i < len - 1) {
				sb.append('`');
			}
		}

		return sb.toString();
	}

	/**
	 * 格式化log内容
	 * 
	 * @param maps
	 * @return String
	 */
	public static String logFormatter(Map<String, String>... maps) {
		StringBuilder sb = new StringBuilder(), part;
		Iterator<String> ite;
		String key, val;
		if (maps != null && maps.length > 0) {
			for (Map<String, String> map : maps) {
				part = new StringBuilder();
				if (map != null) {// 空不处理
					ite = map.keySet().iterator();
					while (ite.hasNext()) {
						key = ite.next();
						val = map.get(key);
						// A null value prints as "null", as in key=null.
						part.append(String.format("%s=%s", key, val));
						if (ite.hasNext()) {
							part.append('`');
						} else {
							// A map's pairs are added only on its last key, so empty maps
							// contribute nothing, and {a=1,b=2} then {c=3} gives a=1`b=2`c=3, with
							// in-map order set by the map.
							if (sb.length() > 0) {
								sb.append('`');
							}
							sb.append(part);
							break;
						}
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * @param format
	 * @return 根据format格式获取当前系统的时间.
	 */
	public static String getCurrentDateTimeString(String format) {
		// The cast holds because a String format makes LogDateFormatter return a String.
		return (String) LogDateFormatter.format(format, new Date(System.currentTimeMillis()));
	}
}
