/*
 * Checks that LogRecorder sends each log category to its own folder and file, named by category
 * prefix and ending ".t.log". Debug and info lines share one debug file, and warn lines go to a
 * warn file, both under the external storage root. Error and stat lines go to that root only when
 * the card is mounted; otherwise they go to the app's files folder. Device records always go to
 * the files folder. The remaining tests pin LogDateFormatter's millisecond padding and the field
 * joining in LogUtils.
 */
package cn.uc.gamesdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogRecorderTest {

    /**
     * Matches the leading timestamp and its trailing backtick, for example 2024-03-04
     * 05:06:07.009`.
     */
    private static final String STAMP = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}`";

    /**
     * Asserts the folder holds exactly one file, named with the given prefix and ending ".t.log",
     * matching the "t" the tests pass. Returns that file's text, read as UTF-8.
     */
    private static String onlyFile(File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        assertTrue(dir + " missing", files != null && files.length == 1);
        assertTrue(files[0].getName(), files[0].getName().startsWith(prefix)
                && files[0].getName().endsWith(".t.log"));
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void eachCategoryLandsInItsFolderAndFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogRecorder rec = LogRecorder.createInstance(app, "9.9", "t");
        rec.d("C", "m", "debug line");
        rec.i("C", "m", "info line");
        rec.w("C", "m", "warn line", null);
        rec.e("C", "m", "error line", null, 7);
        rec.writeLog("stat line", cn.uc.gamesdk.log.consts.LogCatagory.STAT, "t");
        rec.recordStatus(5);

        File logs = new File(Environment.getExternalStorageDirectory(), "ucgamesdk/0/logs");
        String debug = onlyFile(new File(logs, "debuglog"), "debug_");
        // (?s) lets the pattern span the CRLF endings. The debug and info lines appear in call
        // order, each as stamp, the given fields, the text and then version 9.9.
        assertTrue(debug, debug.matches("(?s)" + STAMP + "C`m`debug line`9.9\r\n" + STAMP + "C`m`info line`9.9\r\n"));
        assertTrue(onlyFile(new File(logs, "warnlog"), "warn_").matches("(?s)" + STAMP + "C`m`warn line`9.9\r\n"));
        // The card is not mounted here: error and stat go to the app's files folder; device data always does.
        assertTrue(onlyFile(new File(app.getFilesDir(), "errlog"), "error_")
                .matches("(?s)" + STAMP + "C`m`0`7````error line`9.9\r\n"));
        // Stat lines carry only the stamp and the text, with no version field.
        assertTrue(onlyFile(new File(app.getFilesDir(), "statlog"), "stat_").matches("(?s)" + STAMP + "stat line\r\n"));
        // Device records never go under the card folder.
        assertTrue(!new File(logs, "analog").exists());
        String anal = onlyFile(new File(app.getFilesDir(), "ucgamesdk/0/logs/analog"), "anal_");
        // The device record is key=value text with no leading timestamp.
        assertTrue(anal, anal.contains("status=5") && anal.contains("ver=9.9") && anal.contains("device=")
                && anal.contains("tm=") && !anal.matches("(?s)" + STAMP + ".*"));
    }

    @Test
    public void errorAndStatGoToTheCardWhenMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        LogRecorder rec = LogRecorder.createInstance(app, "1", "t");
        rec.e("C", "m", "boom", new IllegalStateException("why"), 2);
        // The cost 42 is written as "cost=42ns".
        rec.recordCost(3, 42);

        File logs = new File(Environment.getExternalStorageDirectory(), "ucgamesdk/0/logs");
        String error = onlyFile(new File(logs, "errlog"), "error_");
        // The throwable follows the text, with <br> in place of line breaks.
        assertTrue(error, error.contains("boom<br>java.lang.IllegalStateException: why<br>"));
        assertTrue(onlyFile(new File(app.getFilesDir(), "ucgamesdk/0/logs/analog"), "anal_").contains("cost=42ns"));
        // With the card mounted, nothing is written to the app's errlog folder.
        assertTrue(!new File(app.getFilesDir(), "errlog").exists());
    }

    @Test
    public void millisecondsArePaddedInPlaceOfF() {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 4, 5, 6, 7);
        cal.set(Calendar.MILLISECOND, 9);
        // The run of f's is replaced by the zero-padded milliseconds, so 9 becomes 009, and kk
        // gives the hour 05.
        assertEquals("2024-03-04 05:06:07.009",
                LogDateFormatter.format("yyyy-MM-dd kk:mm:ss.fff", cal.getTime()));
        cal.set(Calendar.MILLISECOND, 123);
        // Four f's pad 123 to 0123: the length of the f run sets the width.
        assertEquals("07.0123", LogDateFormatter.format("ss.ffff", cal.getTime()));
    }

    @Test
    public void joinAndFormatter() {
        Exception e = new RuntimeException("x");
        // With a null throwable, the text comes back unchanged.
        assertEquals("plain", LogUtils.join("plain", null));
        // A single space counts as no text, so only the stack trace remains.
        assertTrue(LogUtils.join(" ", e).startsWith("java.lang.RuntimeException: x"));
        assertTrue(LogUtils.join("d", e).startsWith("d\r\njava.lang.RuntimeException: x"));
        // Fields are joined with backticks; null and " " each become an empty field, so a, null, "
        // ", c gives "a```c".
        assertEquals("a```c", LogUtils.logFormatter("a", null, " ", "c"));
        Map<String, String> one = new LinkedHashMap<String, String>();
        one.put("k", "v");
        one.put("k2", "v2");
        Map<String, String> two = new LinkedHashMap<String, String>();
        two.put("z", "1");
        // Map entries expand to key=value in insertion order. Here the null between the two maps
        // adds no empty field, unlike the string case above.
        assertEquals("k=v`k2=v2`z=1", LogUtils.logFormatter(one, null, two));
    }
}
