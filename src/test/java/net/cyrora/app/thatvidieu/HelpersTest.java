/*
 * Pins down three helpers by example. It checks which URLs count as video short links, how a query
 * string is split and percent-decoded, and how SpriteAnimatedView cuts one frame from a sheet and
 * scales it to its own size.
 */
package net.cyrora.app.thatvidieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Map;

import net.cyrora.app.thatvidieu.helpers.PatternMatcher;
import net.cyrora.app.thatvidieu.user_defined_view.SpriteAnimatedView;
import net.cyrora.app.thatvidieu.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void videoShortLinksAreRecognised() {
        // A clipsite URL with or without www and an optional /v2 segment is accepted when it ends
        // in this six-character code. A seventh character, a further path segment or another host
        // is rejected.
        assertTrue(PatternMatcher.isVideoShortLink("https://clipsite.example/aB3-_9"));
        assertTrue(PatternMatcher.isVideoShortLink("http://www.clipsite.example/v2/aB3-_9"));
        assertFalse(PatternMatcher.isVideoShortLink("https://clipsite.example/aB3-_9x"));
        assertFalse(PatternMatcher.isVideoShortLink("https://clipsite.example/aB3-_9/more"));
        assertFalse(PatternMatcher.isVideoShortLink("https://othersite.example/aB3-_9"));
    }

    @Test
    public void queryStringIsParsedAndDecoded() throws Exception {
        // %20 becomes a space and %26 an ampersand only after splitting, so "cats & dogs" stays
        // one value. A key without '=' maps to an empty string, and only the first '=' splits, so
        // "ab==" survives.
        Map<String, String> query = UrlUtils.parseAndDecodeQueryString(
                "https://clipsite.example/watch?v=abc123&q=cats%20%26%20dogs&t=42&autoplay&sig=ab==");
        assertEquals("abc123", query.get("v"));
        assertEquals("cats & dogs", query.get("q"));
        assertEquals("42", query.get("t"));
        assertEquals("", query.get("autoplay"));
        assertEquals("ab==", query.get("sig"));
        assertEquals(5, query.size());
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, so getPixel reads what draw
     * produced.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spriteIsCutFromTheSheetAndScaledToTheView() {
        // Four 10x10 quadrants with colour index x/10 + 2*(y/10): red top left, green top right,
        // blue bottom left, yellow bottom right.
        Bitmap sheet = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                sheet.setPixel(x, y, colours[x / 10 + 2 * (y / 10)]);
            }
        }
        SpriteAnimatedView view = new SpriteAnimatedView(RuntimeEnvironment.getApplication());
        // Arguments read as 2 columns, 2 rows and 4 frames, so the first frame is the red top-left
        // quadrant.
        view.setSpriteSheet(sheet, 2, 2, 4);
        view.layout(0, 0, 60, 60);
        Bitmap screen = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(5, 5));
        // A 10x10 frame scaled to 60x60 covers the whole view. Red at (50,50) shows only that
        // frame is drawn; drawing the whole sheet would put yellow there.
        assertEquals(Color.RED, screen.getPixel(50, 50));
    }
}
