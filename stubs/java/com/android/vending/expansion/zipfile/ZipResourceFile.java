// Stand-in for Google's APK expansion zip library: the expansion zips read as one file system,
// a later (patch) zip overriding the earlier ones. The zip work is commons-compress's.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ZipResourceFile {
    private final List<File> files = new ArrayList<File>();
    private final List<ZipFile> zips = new ArrayList<ZipFile>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        zips.add(0, ZipFile.builder().setFile(file).get());
        files.add(0, file);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zip : zips) {
            ZipArchiveEntry entry = zip.getEntry(assetPath);
            if (entry != null)
                return zip.getInputStream(entry);
        }
        return null;
    }

    // only an entry stored without compression can be read in place
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        for (int i = 0; i < zips.size(); i++) {
            ZipArchiveEntry entry = zips.get(i).getEntry(assetPath);
            if (entry != null) {
                if (entry.getMethod() != ZipArchiveEntry.STORED)
                    return null;
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(files.get(i), ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(fd, entry.getDataOffset(), entry.getSize());
            }
        }
        return null;
    }
}
