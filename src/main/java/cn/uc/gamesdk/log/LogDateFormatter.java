/*
 * Formats a date with Android's DateFormat, then scans the output for runs of the custom letter
 * 'f' and replaces each run with the millisecond value, zero-padded to the run's length.
 * padZeroLeft does the padding. The return type follows the input: Spanned input gives a
 * SpannedString, and any other input gives a plain String.
 */
package cn.uc.gamesdk.log;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 类描述：时间格式化类
 */
public class LogDateFormatter {
	public static final char MILLISECONDS = 'f';// 自定义毫秒数
	
	public final static CharSequence format(CharSequence inFormat, Date inDate) {
        int p = 0;
        // l starts as the pattern length and is reset to the builder's length after each
        // replacement.
        int l = inFormat.length();
        SpannableStringBuilder ret = null;
        Calendar cal = new GregorianCalendar();
        cal.setTime(inDate);
        ret = new SpannableStringBuilder(DateFormat.format(inFormat, cal));
        
        char c;
        int count;
        int i = p;
        String s;
        while (i < l) {
            count = 1;
            c = ret.charAt(i);

            // Measures the run of identical characters, so "fff" gives count 3.
            while ((i+count < l) && (ret.charAt(i+count) == c)) {
                count++;
            }
            switch (c) {
                case MILLISECONDS:
                	// For example, 7 ms with count 3 gives "007", and 123 ms with count 2 stays
                	// "123" because padding never truncates.
                	s = padZeroLeft(cal.get(Calendar.MILLISECOND), count);
                    break;
                default:
                    s = null;
                    break;
            }
            if (s != null) {
            	ret.replace(i, i + count, s);
            	// Moves i past the inserted text and refreshes l, since the builder may have
            	// changed length.
            	count = s.length();
            	l = ret.length();
            }

            i += count;
        }

        return (inFormat instanceof Spanned)
               ? new SpannedString(ret)
               : ret.toString();
    }
	
	private final static String padZeroLeft(int timePortion, int n) {
        String s = String.valueOf(timePortion);
        // Only values shorter than n are padded, and longer ones come back as is.
        if (s.length() < n) {
            char[] buffer = new char[n];
            for (int i = 0; i < n; i++) {
                buffer[i] = '0';
            }
            // Copies the digits right-aligned into the zero-filled buffer, so 7 with n=3 becomes
            // "007".
            s.getChars(0, s.length(), buffer, n - s.length());
            s = new String(buffer);
        }
        return s;
    }
}
