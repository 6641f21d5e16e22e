/*
 * Per-tag logger that turns debug, info, warn, error and analytics calls into backtick-separated
 * lines and appends them to files chosen by category, current time and tag. Each public entry
 * point builds its content, echoes to logcat, then calls writeLog. writeLog resolves the directory
 * on external storage or the app's files dir, creates it, and appends a line, with a timestamp for
 * every category except analytics. recordAnalysis fills mDeviceData on first use and reuses that
 * map later, overwriting status and tm on every call. Instances come from createInstance.
 */
package cn.uc.gamesdk.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.log.consts.LogCatagory;
import cn.uc.gamesdk.log.consts.LogLocation;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * UC log管理类
 * 
 */
public class LogRecorder {
	/**
	 * Constant true, which enables the device-identifier fields and directory resolution; if it
	 * were false, getLogsDir would return null and writeLog would write nothing.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "LogRecord";

	private String mTag;
	private String version;

	/**
	 * Used for the internal files dir and device identifiers; with a null context the INTERNAL
	 * root resolves to null.
	 */
	private Context mCtx = null;

	// 主要用于数据收集
	private Map<String, String> mDeviceData = null;

	private LogRecorder(Context ctx, String version, String tag) {
		mCtx = ctx;
		this.version = version;
		mTag = tag;
	}

	/**
	 * 异常格式输出
	 * 
	 * @param creator
	 * @param clazz
	 * @param description
	 * @return 输出内容
	 */
	private final String createContent(String creator, String clazz, String description) {
		// Turns newlines into <br> and drops carriage returns so each record stays on one line;
		// description must be non-null.
		description = description.replace("\n", "<br>").replace("\r", "");
		// Produces creator`clazz`description`version, with blank fields written as empty strings.
		String str = LogUtils.logFormatter(creator, clazz, description, version);
		return str;
	}

	/**
	 * 创建实例
	 * 
	 * @param ctx
	 * @param ver
	 * @param tag
	 *            文件的标识
	 * @return
	 */
	public static final LogRecorder createInstance(Context ctx, String ver, String tag) {
		return new LogRecorder(ctx, ver, tag);
	}

	/**
	 * 获取log文件命名
	 * 
	 * @param catagory
	 * @param tag
	 * @return log文件名
	 */
	private String getLogFileName(LogCatagory catagory, String tag) {
		// Debug, info and warn files rotate per hour, while error, stat and anal add minutes and
		// so rotate each minute.
		String time = LogUtils.getCurrentDateTimeString("yyyyMMddkk");
		if (catagory == LogCatagory.ERROR || catagory == LogCatagory.STAT
				|| catagory == LogCatagory.ANAL) {
			time = LogUtils.getCurrentDateTimeString("yyyyMMddkkmm");
		}
		// The "unknown" prefix survives only for categories the switch does not list, and an ERROR
		// record tagged "sdk" goes to error_<yyyyMMddkkmm>.sdk.log.
		String filename = String.format("%s_%s.%s.%s", "unknown", time, tag, "log");
		switch (catagory) {
		case DEBUG:
		case INFO:
			filename = String.format("%s_%s.%s.%s", "debug", time, tag, "log");
			break;
		case ERROR:
			filename = String.format("%s_%s.%s.%s", "error", time, tag, "log");
			break;
		case WARN:
			filename = String.format("%s_%s.%s.%s", "warn", time, tag, "log");
			break;
		case STAT:
			filename = String.format("%s_%s.%s.%s", "stat", time, tag, "log");
			break;
		case ANAL:
			filename = String.format("%s_%s.%s.%s", "anal", time, tag, "log");
			break;
		default:
			break;
		}
		return filename;
	}

	/**
	 * log内容格式拼装
	 * 
	 * @param content
	 * @param catagory
	 * @return
	 */
	private String getLogText(String content, LogCatagory catagory) {
		StringBuffer sb = new StringBuffer();
		// Analytics records carry their own tm field, so only the other categories get the
		// "yyyy-MM-dd kk:mm:ss.fff`" prefix, with milliseconds supplied through LogDateFormatter's
		// 'f'.
		if (catagory != LogCatagory.ANAL) {
			sb.append(LogUtils.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff") + "`");
		}

		return sb.append(content + "\r\n").toString();
	}

	/**
	 * 根据log类别获取对应的目录
	 * 
	 * @param catagory
	 * @return 对应目录字符串
	 */
	@SuppressLint("DefaultLocale")
	private String getLogsDir(LogCatagory catagory, LogLocation location) {
		// A null root, from no context or unwritable external storage, yields null, and writeLog
		// then skips the write.
		String rootDir = getRootDir(mCtx, location);
		if (DEBUG && rootDir != null) {
			switch (catagory) {
			case DEBUG:
			case INFO: {
				// debug path
				rootDir = String.format("%s/ucgamesdk/%d/logs/debuglog", rootDir, 0);
				break;
			}
			case WARN: {
				// warn path
				rootDir = String.format("%s/ucgamesdk/%d/logs/warnlog", rootDir, 0);
				break;
			}
			case ERROR: {
				// error path
				if (location == LogLocation.SDCARD) {
					rootDir = String.format("%s/ucgamesdk/%d/logs/errlog", rootDir, 0);
				} else {
					// Internal storage uses a short folder directly under the files dir instead of
					// the ucgamesdk tree.
					rootDir = String.format("%s/errlog", rootDir);
				}
				break;
			}
			case STAT: {
				// stat path
				if (location == LogLocation.SDCARD) {
					rootDir = String.format("%s/ucgamesdk/%d/logs/statlog", rootDir, 0);
				} else {
					rootDir = String.format("%s/statlog", rootDir);
				}
				break;
			}
			case ANAL: {
				// analog path
				rootDir = String.format("%s/ucgamesdk/%s/logs/analog", rootDir, 0);
				break;
			}
			default:
				rootDir = null;
				break;
			}
		} else {
			rootDir = null;
		}

		return rootDir;
	}

	/**
	 * 根据log文件类别获取对应的存储目录
	 * 
	 * @param catagory
	 * @return 文件存储目录
	 */
	private String getLogsDirByType(LogCatagory catagory) {
		LogLocation defaultLocation = LogLocation.SDCARD;
		// && binds tighter than ||, so ANAL always goes internal, ERROR and STAT go internal only
		// when the SD card is not mounted and writable, and the rest go to the SD card.
		if (catagory == LogCatagory.ANAL
				|| (catagory == LogCatagory.ERROR || catagory == LogCatagory.STAT) && !LogUtils.isSDCardMouted()) {
			defaultLocation = LogLocation.INTERNAL;
		}

		return getLogsDir(catagory, defaultLocation);
	}

	/**
	 * 根据存储位置获取对应的存储目录
	 * 
	 * @param ctx
	 * @param location
	 * @return 文件存储路径
	 */
	private String getRootDir(Context ctx, LogLocation location) {
		switch (location) {
		case INTERNAL: {
			if (ctx != null) {
				return ctx.getFilesDir().getPath();
			}
			break;
		}
		case SDCARD: {
			File root = Environment.getExternalStorageDirectory();
			// Returns a path only if external storage exists and is writable, and otherwise falls
			// through to null.
			if (root != null && root.canWrite()) {
				return root.getAbsolutePath();
			}
			break;
		}
		default:
			break;
		}
		return null;
	}

	/**
	 * 记录状态
	 * 
	 * @param status
	 *            状态码
	 */
	public void recordStatus(int status) {
		// A null param map is skipped by logFormatter, so the record holds only the device fields.
		recordAnalysis(status, null);
	}

	/**
	 * 记录方法执行时长
	 * 
	 * @param status
	 * @param offset
	 *            方法执行的时长
	 */
	public void recordCost(int status, long offset) {
		Map<String, String> param = new HashMap<String, String>();
		// Records the offset as given with an "ns" suffix, so 1500 becomes cost=1500ns.
		param.put("cost", String.valueOf(offset) + "ns");
		recordAnalysis(status, param);
	}

	/**
	 * 记录统计信息
	 * 
	 * @param status
	 * @param param
	 */
	public void recordAnalysis(int status, Map<String, String> param) {
		// Built once per instance; later calls reuse it and only overwrite status and tm.
		if (null == mDeviceData) {
			mDeviceData = new HashMap<String, String>();
			if (DEBUG) {
				mDeviceData.put("imei", DeviceUtil.getIMEI(mCtx));
				mDeviceData.put("mac", DeviceUtil.getMAC(mCtx));
				mDeviceData.put("imsi", DeviceUtil.getIMSI(mCtx));
			}

			mDeviceData.put("os", "API Level-" + Build.VERSION.SDK);
			mDeviceData.put("device", Build.MANUFACTURER + " " + Build.MODEL + "-" + Build.VERSION.RELEASE);
			mDeviceData.put("androidId", DeviceUtil.getAndroidID(mCtx));
			mDeviceData.put("installId", DeviceUtil.getInstallID(mCtx));
			mDeviceData.put("ver", version);
		}

		mDeviceData.put("status", String.valueOf(status));
		mDeviceData.put("tm", LogUtils.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff"));
		// Device fields come first, then param fields, all joined by backticks, and order within
		// each map follows HashMap iteration.
		final String content = LogUtils.logFormatter(mDeviceData, param);

		Log.i(TAG, content);
		writeLog(content, LogCatagory.ANAL, mTag);
	}

	/**
	 * 记录log 调试信息
	 * 
	 * @param creator
	 * @param clazz
	 * @param description
	 */
	public void d(String creator, String clazz, String description) {
		String content = createContent(creator, clazz, description);
		// Logcat gets the raw description, while the file gets the formatted line.
		Log.d(TAG, description);
		writeLog(content, LogCatagory.DEBUG, mTag);
	}

	/**
	 * 记录错误信息
	 * 
	 * @param creator
	 * @param clazz
	 * @param description
	 * @param e
	 *            异常
	 * @param code
	 *            错误码
	 */
	public void e(String creator, String clazz, String description, Exception e, int code) {
		Log.e(TAG, description);
		if (e != null)
			e.printStackTrace();
		String level = "0";
		String extra = "";
		String device = "";
		String api = "";
		// join appends the stack trace after "\r\n", and the replacements flatten it onto one
		// line.
		String detail = LogUtils.join(description, e).replace("\n", "<br>").replace("\r", "");

		// Nine fields: creator, clazz, level "0", the code, three empty fields, detail and
		// version, separated by backticks.
		String content = LogUtils.logFormatter(creator, clazz, level, String.valueOf(code), extra, device, api,
				detail, version);
		writeLog(content, LogCatagory.ERROR, mTag);
	}

	/**
	 * 记录info log 信息
	 * 
	 * @param creator
	 * @param clazz
	 * @param description
	 */
	public void i(String creator, String clazz, String description) {
		String content = createContent(creator, clazz, description);
		Log.i(TAG, description);
		writeLog(content, LogCatagory.INFO, mTag);
	}

	/**
	 * 记录警告信息
	 * 
	 * @param creator
	 * @param clazz
	 * @param description
	 * @param e
	 */
	public void w(String creator, String clazz, String description, Exception e) {
		Log.w(TAG, description);
		if (e != null)
			e.printStackTrace();
		// The stack trace is appended to the description, then flattened by createContent.
		String content = createContent(creator, clazz, LogUtils.join(description, e));
		writeLog(content, LogCatagory.WARN, mTag);
	}

	/**
	 * 实际的内容写入文件的方法
	 * 
	 * @param content
	 *            写入内容
	 * @param catagory
	 * @param tag
	 */
	public void writeLog(String content, LogCatagory catagory, String tag) {
		// A null dir means no storage location is available, so nothing is written.
		String dir = getLogsDirByType(catagory);
		if (dir != null) {
			File d = new File(dir);
			if (!d.exists()) {
				// The mkdirs result is not checked; if creation fails, opening the file throws and
				// the exception is swallowed below.
				d.mkdirs();
			}

			String filename = getLogFileName(catagory, tag);
			RandomAccessFile raf = null;
			try {
				// "rw" creates the file if it is missing, and seeking to its length appends
				// instead of overwriting.
				raf = new RandomAccessFile(dir + File.separator + filename, "rw");
				long offset = raf.length();
				raf.seek(offset);
				// getBytes uses the platform default charset.
				raf.write(getLogText(content, catagory).getBytes());
			} catch (Exception e) {

			} finally {
				// Closes in finally so the handle is released even when the write throws.
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {

					}
				}
			}
		}
	}
}
