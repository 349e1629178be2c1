/*
 * Checks two engine features through Robolectric: reading game files from the APK expansion zip in
 * shared storage, and opening a page in the separate channel activity. The expansion test first
 * finds no file. It then writes a main zip with one deflated and one stored entry, and launches
 * again so the activity picks the zip up. The stored entry is also opened as a file descriptor
 * into the zip.
 */
package com.prinenor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prinenor.service.BulkyChannelv2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExpansionAndChannelTest extends EngineTestBase {
    private static final byte[] LEVEL = "level one".getBytes(StandardCharsets.UTF_8);
    private static final byte[] MUSIC = "music bytes".getBytes(StandardCharsets.UTF_8);

    @Test
    public void filesAreReadFromTheMainExpansionZip() throws Exception {
        launch();
        // The static field outlives a launch, so it is cleared here so that the first lookup finds
        // no expansion file.
        BulkyEngineActivity.expansionFile = null;
        assertNull(activity.openInAPKExpansion("levels/1.lvl")); // no expansion file yet
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.prinenor.engine");
        dir.mkdirs();
        // The name follows main.<version>.<package>.obb, which is what the expansion lookup
        // searches for in Android/obb/<package>/.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.1.com.prinenor.engine.obb")))) {
            zip.putNextEntry(new ZipEntry("levels/1.lvl"));
            zip.write(LEVEL);
            // ZipOutputStream needs a stored entry's size and CRC before its data is written;
            // without them putNextEntry throws.
            ZipEntry stored = new ZipEntry("music.ogg");
            CRC32 crc = new CRC32();
            crc.update(MUSIC);
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(MUSIC.length);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(MUSIC);
        }
        launch(); // a start keeps the current version's expansion file
        assertArrayEquals(LEVEL, activity.openInAPKExpansion("levels/1.lvl").readAllBytes());
        assertArrayEquals(MUSIC, activity.openInAPKExpansion("music.ogg").readAllBytes());
        assertNull(activity.openInAPKExpansion("missing.png"));

        // The descriptor points into the whole obb file: the entry starts at getStartOffset and
        // runs for getLength bytes, so the stream skips to that offset before reading.
        AssetFileDescriptor music = activity.openFdInAPKExpansion("music.ogg");
        assertEquals(MUSIC.length, music.getLength());
        try (FileInputStream in = new FileInputStream(music.getFileDescriptor())) {
            in.skip(music.getStartOffset());
            assertArrayEquals(MUSIC, in.readNBytes(MUSIC.length));
        }
        assertNull(activity.openFdInAPKExpansion("levels/1.lvl")); // compressed: no descriptor
    }

    @Test
    public void bulkyChannelShowsItsPage() {
        launch().showBulkyChannel("file:///android_asset/channel.html");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BulkyChannelv2.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real channel activity, whose content view holds
        // the WebView as its first child.
        BulkyChannelv2 channel = Robolectric.buildActivity(BulkyChannelv2.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) channel.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/channel.html", shadowOf(page).getLastLoadedUrl());
    }
}
