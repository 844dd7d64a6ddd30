package com.galmevo.lnkg;

import com.galmevo.lnkg.parse.LnkgManifestV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Scenes and rules parse only against a linkage manifest that passes its checks: one made for a
 * later app version than this one (5.8) is refused, and so is one with a key the app does not know
 * (a key that an earlier manifest declared compatible included).
 */
@RunWith(RobolectricTestRunner.class)
public class LnkgManifestTest {
    @Test
    public void manifestForLaterAppOrWithUnknownKeyIsRefused() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("stubs/simhome/lnkg_manifest_v2.json")),
                StandardCharsets.UTF_8);
        assertNotNull(LnkgManifestV2.parseManifest(manifest));
        assertNull(LnkgManifestV2.parseManifest(manifest.replace("\"1.0\"", "\"5.9\"")));
        assertNull(LnkgManifestV2.parseManifest(manifest.replace("\"1.0\"", "\"5.10\"")));
        assertNull(LnkgManifestV2.parseManifest(manifest.replace("\"file_version\"", "\"file_edition\"")));
        // A key that one manifest declares compatible is still unknown to the next one.
        assertNotNull(LnkgManifestV2.parseManifest(manifest.replace("\"compatibility_keys\": []",
                "\"compatibility_keys\": [\"tips\"], \"tips\": 1")));
        assertNull(LnkgManifestV2.parseManifest(manifest.replace("\"file_version\"", "\"tips\": 1, \"file_version\"")));
    }
}
