/*
 * Robolectric test with native graphics: it builds a two-colour path, recolours index 1 to red,
 * reloads the new path and checks the parsed type code, counts and colour. It then decodes a 40 by
 * 20 bitmap and samples one pixel in each half.
 */
package app.game.state;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The image-path strings the province editor writes, and the flags drawn from them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDecoderTest {

    @Test
    public void recolouredPathDrawsItsBands() {
        BitmapDecoder decoder = new BitmapDecoder(RuntimeEnvironment.getApplication());
        String path = decoder.buildColors(1, 5, new String[] {"#ffffffff", "#ffffffff"});

        decoder.updateColor(path, 1, 0xFFFF0000);
        // updateColor leaves its result in the decoder, so the new path has to be read back before
        // it is loaded.
        path = decoder.getPath();
        decoder.load(path);
        assertEquals(5, decoder.getTypeCode());
        assertEquals(1, decoder.getColorCount());
        assertEquals(2, decoder.getSwatchCount());
        assertEquals(0xFFFF0000, decoder.getColor(1));

        Bitmap flag = decoder.decode(path, null, null, 40, 20);
        // Both samples sit at mid height: x 5 lies in the left part, which stays white, and x 35
        // in the right part, which is now red.
        assertEquals(0xFFFFFFFF, flag.getPixel(5, 10));
        assertEquals(0xFFFF0000, flag.getPixel(35, 10));
    }
}
