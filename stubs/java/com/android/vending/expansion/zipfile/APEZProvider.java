// Stand-in for Google's APK expansion zip library: the expansion files the provider serves from.
package com.android.vending.expansion.zipfile;

public class APEZProvider {
    private static ZipResourceFile apkZipFile;

    public static void setAPKZipFile(ZipResourceFile zipFile) {
        apkZipFile = zipFile;
    }
}
