package br.com.ralvalio.connectemm;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The part of Android that Robolectric leaves out at process start: a default handler for uncaught
 * exceptions (Android's reports the crash; here it is printed, where Crashlytics, finding none,
 * would end the JVM), and the content providers that the manifest declares (Firebase's init
 * provider among them), created before the app runs. The app itself declares no Application class.
 */
public class AndroidHost extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in " + thread);
            e.printStackTrace();
        });
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
