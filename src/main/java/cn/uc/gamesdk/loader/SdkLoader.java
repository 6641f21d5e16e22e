/*
 * Provides the loader singleton, created through a holder class as a DexSdkLoader, and the
 * asset-extraction helper used by subclasses. extractIfChanged reads a properties list from assets
 * to get the expected digest for a name. It compares that digest against any file already copied,
 * and copies the asset again when the file is absent or differs. fileMd5 and toHex produce the
 * lowercase hex digest used in that comparison.
 */
package cn.uc.gamesdk.loader;

import android.app.Application;
import android.content.res.AssetManager;

import cn.uc.gamesdk.ISdk;
import cn.uc.gamesdk.log.SdkLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * 创建平台对象的工厂，使用Dex形势加载平台SDK。
 * 
 */
public abstract class SdkLoader {

    private static final String LIST_FILE_NAME = "list";

    private static final boolean DEBUG = false;

    private static final String TAG = SdkLoader.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is created on first access to getInstance, and the JVM's
     * class-initialization rules ensure it is created only once.
     */
    private static final class Holder {
        public static final SdkLoader INSTANCE = new DexSdkLoader();
    }

    protected static final String EMPTY_A = "";

    protected static final String EMPTY_B = EMPTY_A;

    protected static final String LIB_DIR = EMPTY_A + File.separator + "lib";

    protected SdkLoader() {
    }

    public static final SdkLoader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null for a path that is not a regular file, and also when any exception occurs
     * during hashing. Such a null never equals the listed digest, so extractIfChanged then
     * recopies the file.
     */
    private final String fileMd5(File file) {
        String result = null;

        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance(EMPTY_A);
                in = new FileInputStream(file);
                // Feeds the file to the digest in chunks of up to 1024 bytes until read returns -1
                // at end of stream.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                result = toHex(digest.digest());
            }
            catch (Exception e) {

            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first. The byte is sign-extended
     * before >>>, and the 0xf mask keeps only the wanted nibble. For example, 0xA5 (-91) becomes
     * 0xFFFFFFA5; shifting gives a high nibble of a, and the low nibble is 5, so the result is
     * "a5".
     */
    private final String toHex(byte[] data) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        int len = data.length;
        char texts[] = new char[len * 2];
        final int byteMask = 0xf;
        final int shiftBit = 4;
        for (int i = 0; i < len; i++) {
            byte bt = data[i];
            texts[i * 2] = hexDigits[(bt >>> shiftBit) & byteMask];
            texts[i * 2 + 1] = hexDigits[bt & byteMask];
        }
        return new String(texts);
    }

    /**
     * 创建ISdk对象。
     * 
     * @param application
     *            当前的Application。
     * @return ISdk对象
     */
    public abstract ISdk createSdk(Application application);

    /**
     * Prints a close failure instead of throwing, so cleanup in finally blocks never masks the
     * result.
     */
    private final void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the copy in dir under baseName already matches the listed digest, or when
     * a fresh copy from assets completes. It returns false when the list or the entry is missing,
     * or when the copy fails.
     */
    protected final boolean extractIfChanged(AssetManager am, String libFile, String dir, String baseName) {
        boolean result = false;
        String assetDir = LIB_DIR;
        Properties prop = new Properties();
        String propFileName = assetDir + File.separator + LIST_FILE_NAME;

        InputStream propInput = null;
        try {
            propInput = am.open(propFileName);
            prop.load(propInput);
        }
        catch (IOException e) {
            // An unreadable list aborts with false before the target file is touched.
            SdkLogger.getInstance().e(TAG, "release", "list文件读取失败", e, 2);
            return result;
        }
        finally {
            closeQuietly(propInput);
        }

        String md5 = prop.getProperty(baseName);
        // With no entry, or an entry equal to EMPTY_B, there is nothing to compare against, so
        // nothing is extracted.
        if (md5 == null || EMPTY_B.equals(md5)) {
            return result;
        }

        String libPath = dir + File.separator + baseName;
        File libFile2 = new File(libPath);
        if (libFile2.exists()) {
            // A matching digest skips the copy entirely. A mismatch deletes the old file so that
            // it is written fresh below.
            if (md5.equals(fileMd5(libFile2))) {
                return true;
            }
            else {
                libFile2.delete();
            }
        }

        File parent = new File(dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        String baseLibPath = assetDir + File.separator + baseName;
        InputStream in = null;
        FileOutputStream out = null;
        byte[] buffer;
        int len;
        try {
            in = am.open(baseLibPath);
            // Opened with append set to false, so any leftover content is truncated.
            out = new FileOutputStream(libPath, false);
            buffer = new byte[1024];
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Set only after the whole asset has been written without an IOException.
            result = true;
        }
        catch (IOException e) {
            result = false;
            SdkLogger.getInstance().e(TAG, "release", EMPTY_B, e, 2);
        }
        finally {
            // Both streams are closed whether or not copying succeeded; the output stream is
            // closed first.
            closeQuietly(out);
            closeQuietly(in);
        }
        return result;
    }
}
