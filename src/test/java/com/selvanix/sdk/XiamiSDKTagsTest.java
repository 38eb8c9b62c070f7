/*
 * Writes a small MP3 to disk and tags it through mp3agic with both an ID3v1 and an ID3v2.4 tag
 * plus a PNG cover. It then reads the file back through the sdk to check how fields from the two
 * tags combine, how the cover is decoded with the caller's options, and that a missing file yields
 * null.
 */
package com.selvanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The facade's tag reading (TagReader on mp3agic), with native graphics to decode the picture; it
 * needs no server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XiamiSDKTagsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tagsAndPictureAreReadFromTheMp3File() throws Exception {
        // a tiny MP3: silent MPEG-1 Layer III frames (32 kbps, 32 kHz, mono, 144 bytes each)
        File plain = folder.newFile("plain.mp3");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            // Each pass writes one 144-byte frame, a 4-byte header and 140 zero bytes, so the
            // eight passes make 1152 bytes.
            for (int i = 0; i < 8; i++) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, 0x18, (byte) 0xC0});
                out.write(new byte[140]);
            }
        }
        // An 8 by 6 all-red bitmap, compressed to PNG at full quality, supplies the cover bytes.
        Bitmap cover = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);

        Mp3File mp3 = new Mp3File(plain.getPath());
        ID3v1Tag v1 = new ID3v1Tag();
        v1.setTitle("Old title");
        v1.setComment("v1 comment");
        mp3.setId3v1Tag(v1);
        ID3v24Tag v2 = new ID3v24Tag();
        v2.setTitle("晨光");
        v2.setArtist("林夕风");
        v2.setAlbumImage(png.toByteArray(), "image/png");
        mp3.setId3v2Tag(v2);
        String tagged = new File(folder.getRoot(), "tagged.mp3").getPath();
        // The tagged copy is saved to a second path, and the untagged file stays as it was.
        mp3.save(tagged);

        XiamiSDK sdk = new XiamiSDK(RuntimeEnvironment.getApplication(), "tester", "secret");
        Map<String, String> tags = sdk.readFileTags(tagged);
        assertEquals("晨光", tags.get("title"));    // ID3v2 wins over ID3v1
        assertEquals("林夕风", tags.get("artist"));
        // The comment comes from the ID3v1 tag because the ID3v2 tag sets none, so fields are
        // merged one at a time rather than taken tag by tag.
        assertEquals("v1 comment", tags.get("comment"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap picture = sdk.readAPIC(tagged, options);
        // An inSampleSize of 2 halves each side, so 8 by 6 decodes to 4 by 3, and the pixel at (1,
        // 1) stays red.
        assertEquals(4, picture.getWidth());
        assertEquals(3, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(1, 1));

        String missing = new File(folder.getRoot(), "missing.mp3").getPath();
        assertNull(sdk.readFileTags(missing));
        assertNull(sdk.readAPIC(missing, options));
    }
}
