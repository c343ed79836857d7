package app.game.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads and writes the image-path strings of provinces and draws them.
 *
 * A path is "count;type;data": count 1 means data is a list of "#AARRGGBB" colours separated by
 * ';' drawn as flag type `type'; count 2 means data is an image uri (for example a content uri).
 * An empty or unreadable path has count 0 and type 0.
 */
public class BitmapDecoder {

    private Context context;
    private int typeCode;
    private int colorCount;
    private String[] colors = new String[0];
    private String uriText = "";

    public BitmapDecoder(Context context) {
        this.context = context;
    }

    /** The result of probeImage: 0 OK, -1 bad size, -2 unreadable, -3 bad ratio. */
    public static class ProbeResult {
        public int code;
        public int width;
        public int height;

        ProbeResult(int code, int width, int height) {
            this.code = code;
            this.width = width;
            this.height = height;
        }
    }

    public void load(String path) {
        typeCode = 0;
        colorCount = 0;
        colors = new String[0];
        uriText = "";

        if (path == null)
            return;

        String[] parts = path.split(";", 3);
        if (parts.length < 2)
            return;

        try {
            colorCount = Integer.parseInt(parts[0]);
            typeCode = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            colorCount = 0;
            typeCode = 0;
            return;
        }

        String data = (parts.length > 2) ? parts[2] : "";
        if (colorCount == 1)
            colors = data.equals("") ? new String[0] : data.split(";");
        if (colorCount == 2)
            uriText = data;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getColorCount() {
        return colorCount;
    }

    public int getSwatchCount() {
        return colors.length;
    }

    public int getColor(int index) {
        if (index < 0 || index >= colors.length)
            return Color.WHITE;
        try {
            return Color.parseColor(colors[index]);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    public String getPath() {
        if (colorCount == 2)
            return buildPath(colorCount, typeCode, uriText);
        return buildColors(colorCount, typeCode, colors);
    }

    public String buildColors(int count, int type, String[] colorTexts) {
        StringBuilder sb = new StringBuilder();
        sb.append(count).append(';').append(type);
        for (String c : colorTexts)
            sb.append(';').append(c);
        return sb.toString();
    }

    public String buildPath(int count, int type, String uri) {
        return count + ";" + type + ";" + uri;
    }

    /** Loads path and sets its colour index to color ("#AARRGGBB"); getPath() gives the result. */
    public void updateColor(String path, int index, int color) {
        load(path);
        if (index >= 0 && index < colors.length)
            colors[index] = String.format("#%08X", color);
    }

    public ProbeResult probeImage(Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return new ProbeResult(-2, 0, 0);
        }

        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0)
            return new ProbeResult(-2, w, h);

        // smaller than half the wanted size
        if (w * 2 < width || h * 2 < height)
            return new ProbeResult(-1, w, h);

        // ratio more than half off the wanted one
        float ratio = (float) w / h;
        float wanted = (float) width / height;
        if (ratio > wanted * 1.5f || ratio < wanted / 1.5f)
            return new ProbeResult(-3, w, h);

        return new ProbeResult(0, w, h);
    }

    /**
     * Draws path at width x height. An image path takes imageUri when given, else cached when
     * given, else the uri stored in the path. Returns null when nothing can be drawn.
     */
    public Bitmap decode(String path, Bitmap cached, Uri imageUri, int width, int height) {
        load(path);
        if (width <= 0 || height <= 0)
            return null;

        if (colorCount == 1)
            return drawColors(width, height);

        if (colorCount == 2) {
            Bitmap source = null;
            if (imageUri != null)
                source = readUri(imageUri);
            else if (cached != null)
                source = cached;
            else if (!uriText.equals(""))
                source = readUri(Uri.parse(uriText));
            if (source == null)
                return null;
            return Bitmap.createScaledBitmap(source, width, height, true);
        }

        return null;
    }

    public byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Bitmap readUri(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Flag types: 1-4 one to four horizontal bands, 5-7 two to four vertical bands, 9 a hoist band
     * and two horizontal bands, 10 a diagonal split, 11 a centre disc, 12 a cross, 13 a hoist
     * triangle on two horizontal bands, 14 three horizontal bands with a wide middle.
     */
    private Bitmap drawColors(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int n = Math.max(colors.length, 1);

        paint.setColor(getColor(0));
        canvas.drawRect(0, 0, width, height, paint);

        switch (typeCode) {
            case 5: case 6: case 7:
                for (int i = 0; i < n; i++) {
                    paint.setColor(getColor(i));
                    canvas.drawRect(width * i / n, 0, width * (i + 1) / n, height, paint);
                }
                break;
            case 9:
                bands(canvas, paint, 1, width, height, width / 3f);
                paint.setColor(getColor(0));
                canvas.drawRect(0, 0, width / 3f, height, paint);
                break;
            case 10: {
                Path p = new Path();
                p.moveTo(width, 0);
                p.lineTo(width, height);
                p.lineTo(0, height);
                p.close();
                paint.setColor(getColor(1));
                canvas.drawPath(p, paint);
                break;
            }
            case 11:
                paint.setColor(getColor(1));
                canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
                break;
            case 12:
                paint.setColor(getColor(1));
                canvas.drawRect(width * 0.3f, 0, width * 0.45f, height, paint);
                canvas.drawRect(0, height * 0.42f, width, height * 0.58f, paint);
                break;
            case 13: {
                bands(canvas, paint, 1, width, height, 0);
                Path p = new Path();
                p.moveTo(0, 0);
                p.lineTo(width / 2f, height / 2f);
                p.lineTo(0, height);
                p.close();
                paint.setColor(getColor(0));
                canvas.drawPath(p, paint);
                break;
            }
            case 14:
                paint.setColor(getColor(1));
                canvas.drawRect(0, height / 4f, width, height * 3 / 4f, paint);
                paint.setColor(getColor(2));
                canvas.drawRect(0, height * 3 / 4f, width, height, paint);
                break;
            default:
                bands(canvas, paint, 0, width, height, 0);
        }
        return bitmap;
    }

    /** Horizontal bands of the colours from index first on, starting at x left. */
    private void bands(Canvas canvas, Paint paint, int first, int width, int height, float left) {
        int n = colors.length - first;
        for (int i = 0; i < n; i++) {
            paint.setColor(getColor(first + i));
            canvas.drawRect(left, height * i / (float) n, width, height * (i + 1) / (float) n, paint);
        }
    }
}
