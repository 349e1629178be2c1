// Stand-in for Google's APK expansion zip library: finds the app's expansion files by their
// standard names, main.<version>.<package>.obb and patch.<version>.<package>.obb, in the shared
// storage's Android/obb/<package>/; null where there is none.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        String packageName = context.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zipFile = null;
        String[] kinds = { mainVersion > 0 ? "main." + mainVersion : null, patchVersion > 0 ? "patch." + patchVersion : null };
        for (String kind : kinds) {
            File file = new File(dir, kind + "." + packageName + ".obb");
            if (kind == null || !file.isFile())
                continue;
            if (zipFile == null)
                zipFile = new ZipResourceFile(file.getPath());
            else
                zipFile.addPatchFile(file.getPath());
        }
        return zipFile;
    }
}
