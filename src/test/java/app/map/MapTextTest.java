/*
 * Checks three parts of map drawing under Robolectric's native graphics. PathLoader turns a path
 * string of M, H and V commands into shifted borders, bounds, an anchor and an extent. Person
 * lists and an Army make a round trip through one Parcel. TextRenderer wraps and cuts label text,
 * and its lines are caught through a Canvas subclass rather than read from pixels.
 */
package app.map;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import eu.valriza.game.worldprovinces.TextRenderer;

/** The map's path reading and its label text, which every drawn province rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTextTest {

    @Test
    public void pathBecomesOffsetBordersWithBoundsAnchorAndExtent() {
        // The second argument acts as an offset, and every point moves by (1, 2): H30 from (20,20)
        // lands at (31,22), and V25 then lands at (31,27).
        PathLoader loader = new PathLoader(RuntimeEnvironment.getApplication(),
                "M0,0 10,0 10,4 0,4M20,20 H30 V25", "1,2", "");
        loader.parsePath("L_PL01", 0, 1);

        // Each M starts a new border, so the two M commands give two shapes.
        assertEquals(2, loader.shapes.size());
        MapPoint hPoint = (MapPoint) ((MapBorder) loader.shapes.get(1)).points.get(1);
        MapPoint vPoint = (MapPoint) ((MapBorder) loader.shapes.get(1)).points.get(2);
        assertEquals(31f, hPoint.x, 0f);
        assertEquals(22f, hPoint.y, 0f);
        assertEquals(31f, vPoint.x, 0f);
        assertEquals(27f, vPoint.y, 0f);

        // The first border spans 0..10 by 0..4, and with the (1, 2) shift its bounds are 1..11 by
        // 2..6.
        MapPointDetail first = (MapPointDetail) loader.bounds.get(0);
        assertEquals(1f, first.minX, 0f);
        assertEquals(2f, first.minY, 0f);
        assertEquals(11f, first.maxX, 0f);
        assertEquals(6f, first.maxY, 0f);
        // the drawn border closes back to its first point: 10 + 4 + 10 + 4
        PathMeasure border = new PathMeasure(MapGeometry.buildPath((MapBorder) loader.shapes.get(0)), false);
        assertEquals(28f, border.getLength(), 0.01f);
        // no anchor given: the centre of the segment with the most points
        assertEquals(6f, loader.anchor.x, 0f);
        assertEquals(4f, loader.anchor.y, 0f);
        assertEquals(1f, loader.extent.getY(), 0f);
        assertEquals(31f, loader.extent.getRotation(), 0f);
    }

    @Test
    public void provinceSnapshotsAndArmiesReadBackFromOneParcel() {
        // Both writes go into one parcel in order, so the reads must follow the same order: the
        // Person list first, then the Army.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(List.of(person("Berlin"), person("Posen")));
        new Army(3, new Tag(3, "L_DE01", ""), "Berlin", 1, 0, 0, 0, 0, 0, 0, null, 0).writeToParcel(parcel, 0);
        // Rewinds to the start; without this the reads would begin after the last write.
        parcel.setDataPosition(0);

        assertEquals("Posen", parcel.createTypedArrayList(Person.CREATOR).get(1).getName());
        assertEquals(-1, Army.CREATOR.createFromParcel(parcel).getTargetId()); // still no target
        parcel.recycle();
    }

    private static Person person(String name) {
        return new Person(name, "", 1, "", "", "L_DE01", 0, 0, new MapPoint(0f, 0f));
    }

    @Test
    public void textWrapsAtSpacesAndIsCutWithDotsWhenTooHigh() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        // The wrap width is the width of "gamma" plus 2 pixels; the test expects each word to fit
        // a line alone but no two words with their space.
        float wordWidth = paint.measureText("gamma");
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The ascent is negative in font metrics, so it is negated to get one line's height.
        int lineHeight = -metrics.ascent + metrics.descent;

        TextRenderer renderer = new TextRenderer(paint);
        renderer.wrapText("alpha beta gamma", (int) wordWidth + 2, lineHeight * 10);
        assertEquals(List.of("alpha", "beta", "gamma"), drawn(renderer));
        assertEquals(List.of("alpha", "beta", "gamma"), drawn(renderer)); // a redraw keeps every line

        // There is room for two lines plus leading only, so the third word does not fit, and the
        // second line, the last one drawn, is cut to "b...".
        renderer.wrapText("alpha beta gamma", (int) wordWidth + 2, lineHeight * 2 + metrics.leading);
        assertEquals(List.of("alpha", "b..."), drawn(renderer));
    }

    private static List<String> drawn(TextRenderer renderer) {
        final List<String> lines = new ArrayList<>();
        // The 10×10 bitmap only backs the Canvas. The drawText override records each string in
        // call order instead of drawing it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lines.add(text);
            }
        };
        renderer.draw(canvas, 0, 0);
        return lines;
    }
}
