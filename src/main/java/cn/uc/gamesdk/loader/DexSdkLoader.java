/*
 * Builds the ISdk by extracting a jar from the app's assets into its data directory and loading
 * that jar with DexClassLoader. It then constructs a delegate class, looked up by name, as an
 * InvocationHandler and wraps it in a dynamic proxy. The proxy implements EmptySdk's interfaces,
 * so every ISdk call becomes a call to the handler's invoke. createSdk keeps the first non-null
 * result and retries loading while it is still null.
 */
package cn.uc.gamesdk.loader;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import cn.uc.gamesdk.EmptySdk;
import cn.uc.gamesdk.ISdk;
import cn.uc.gamesdk.log.SdkLogger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class DexSdkLoader extends SdkLoader {

    private static final String TAG = DexSdkLoader.class.getSimpleName();

    private static final String DELEGATE_CLASS = "cn.uc.gamesdk.GameSdkDelegate";

    private ISdk sdk = null;

    protected DexSdkLoader() {
    }

    @TargetApi(14)
    private final ISdk loadSdk(Application application) {
        boolean copied = false;
        final String libFileName = "";
        final String localLibDir = LIB_DIR + File.separator + libFileName;
        final String localDexDir = application.getFilesDir().getParent() + File.separator + LIB_DIR;
        // Copies or checks the file keyed by EMPTY_B under the data-dir copy of LIB_DIR; any
        // failure returns null here.
        copied = extractIfChanged(application.getAssets(), localLibDir, localDexDir, EMPTY_B);
        if (!copied) {
            return null;
        }

        final String jarPath = localDexDir + File.separator + libFileName;
        // Output directory for optimized dex files, under the app's cache directory.
        final String dexPath = application.getCacheDir() + File.separator + EMPTY_A + File.separator + "odex";

        File dexFile = new File(dexPath);
        if (!dexFile.exists()) {
            dexFile.mkdirs();
        }

        File jarFile = new File(jarPath);
        if (!jarFile.exists()) {
            return null;
        }

        SdkLogger.getInstance().stat(100);

        // The parent is the app's class loader, so types such as ISdk and Context resolve to the
        // app's own classes. Native libraries are searched in the app's lib directory.
        DexClassLoader dexLoader = new DexClassLoader(jarPath, dexPath, application.getFilesDir().getParent()
                + File.separator + "lib", application.getClassLoader());

        ISdk result = null;
        try {
            Class<?> delegateClass = dexLoader.loadClass(DELEGATE_CLASS);
            Constructor<?> construct = null;
            // The delegate must have a public (Object, Context) constructor. It receives the
            // EmptySdk target and the Application, and must itself implement InvocationHandler;
            // otherwise the cast throws.
            construct = delegateClass.getConstructor(Object.class, Context.class);
            ISdk obj = new EmptySdk();
            InvocationHandler handlder = (InvocationHandler) construct.newInstance(obj, application);
            Class<?>[] interfaces = obj.getClass().getInterfaces();
            // Because the proxy class is defined in dexLoader, it can see classes in the loaded
            // jar.
            result = (ISdk) Proxy.newProxyInstance(dexLoader, interfaces, handlder);
            SdkLogger.getInstance().stat(101);
        }
        catch (Exception e) {
            SdkLogger.getInstance().e(TAG, "loadJava", EMPTY_B, e, 2);
            SdkLogger.getInstance().stat(102);
        }
        return result;
    }

    /**
     * Only non-null results are cached, so a failed load is attempted again on the next call.
     */
    public ISdk createSdk(Application application) {
        if (sdk == null) {
            sdk = loadSdk(application);
        }
        return sdk;
    }
}
