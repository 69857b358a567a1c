/*
 * Registers a package with Robolectric's package manager and backs it with a real file in the
 * app's cache directory, so any code that reads the APK through sourceDir finds a file there. The
 * two-argument form calls the three-argument one with a null label.
 */
package com.WellaVik.mVaccine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Installs a package in Robolectric's package manager with an APK file whose bytes are the package name. */
public final class TestPackages {

    private TestPackages() {
    }

    public static String install(Context ctx, String pkg) throws IOException {
        return install(ctx, pkg, null);
    }

    /** Returns the APK's path. */
    public static String install(Context ctx, String pkg, String label) throws IOException {
        // The file is named after the package, so installing the same package twice writes the
        // same file again and replaces its bytes.
        File apk = new File(ctx.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), pkg.getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        return apk.getPath();
    }
}
