/*
 * Builds a picture in call order: fromResource loads the text, swapColor edits it, parse reads
 * size, viewBox and shapes, and render records them for getPicture. shapes and geometry are
 * parallel lists filled by parse, index i holding one shape's style and coordinates. render scales
 * by the size fields parse sets, so it needs parse first.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws a small SVG (circle and rect shapes with fill, stroke and stroke-width, scaled from the
 * viewBox or width/height) into a Picture. swapColor replaces one colour in the source before
 * parsing.
 */
public class SvgBuilder {
    private String source = "";
    private float width = 24, height = 24, minX, minY, viewWidth, viewHeight;
    /**
     * Each entry holds name, fill, stroke and stroke-width as text, in that order.
     */
    private final List<String[]> shapes = new ArrayList<>();
    /**
     * Circles store cx, cy, r and a padding 0; rects store x, y, width, height.
     */
    private final List<float[]> geometry = new ArrayList<>();
    private Picture picture;

    public SvgBuilder fromResource(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole raw resource before decoding it as UTF-8; the try block closes the
            // stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            source = out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read svg resource", e);
        }
        return this;
    }

    public SvgBuilder swapColor(int from, int to) {
        // The source alpha is dropped to match six-digit colours: 0xFF112233 becomes #112233.
        String fromHex = String.format(Locale.US, "#%06X", from & 0xFFFFFF);
        // An opaque target keeps the six-digit form; any other alpha gives #AARRGGBB, which
        // Color.parseColor reads back with its alpha.
        String toHex = Color.alpha(to) == 255 ? String.format(Locale.US, "#%06X", to & 0xFFFFFF)
                : String.format(Locale.US, "#%08X", to);
        source = source.replaceAll("(?i)" + fromHex, toHex);
        return this;
    }

    public SvgBuilder parse() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(source));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only opening tags matter; elements other than svg, circle and rect are ignored.
                if (event != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if ("svg".equals(name)) {
                    width = number(parser, "width", width);
                    height = number(parser, "height", height);
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        // Split on spaces or commas, the viewBox needs four numbers; fewer throws,
                        // and the catch turns that into Invalid svg.
                        String[] v = viewBox.trim().split("[\\s,]+");
                        minX = Float.parseFloat(v[0]);
                        minY = Float.parseFloat(v[1]);
                        viewWidth = Float.parseFloat(v[2]);
                        viewHeight = Float.parseFloat(v[3]);
                    }
                } else if ("circle".equals(name)) {
                    add(parser, name, new float[]{number(parser, "cx", 0), number(parser, "cy", 0), number(parser, "r", 0), 0});
                } else if ("rect".equals(name)) {
                    add(parser, name, new float[]{number(parser, "x", 0), number(parser, "y", 0),
                            number(parser, "width", 0), number(parser, "height", 0)});
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid svg", e);
        }
        // Without a usable viewBox the view equals the output size, so render's scale is 1.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = width;
            viewHeight = height;
        }
        return this;
    }

    public SvgBuilder render() {
        picture = new Picture();
        // The picture size rounds up: a width of 24.5 records 25 pixels.
        Canvas canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
        // Scaling before translating makes the shift count in viewBox units; width 48 over viewBox
        // 0 0 24 24 doubles everything.
        canvas.scale(width / viewWidth, height / viewHeight);
        canvas.translate(-minX, -minY);
        for (int i = 0; i < shapes.size(); i++) {
            String[] style = shapes.get(i);
            float[] g = geometry.get(i);
            // Pass 0 fills and pass 1 strokes, so the outline lands on top of the fill.
            for (int pass = 0; pass < 2; pass++) {
                Paint paint = paint(pass == 0 ? style[1] : style[2], pass == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
                // A null or none colour skips that pass; a shape without a stroke attribute gets
                // only its fill.
                if (paint == null) continue;
                // stroke-width is parsed here, so a bad value throws from render rather than
                // parse.
                paint.setStrokeWidth(Float.parseFloat(style[3]));
                if ("circle".equals(style[0])) canvas.drawCircle(g[0], g[1], g[2], paint);
                else canvas.drawRect(g[0], g[1], g[0] + g[2], g[1] + g[3], paint);
            }
        }
        picture.endRecording();
        return this;
    }

    /**
     * Null until render has run.
     */
    public Picture getPicture() {
        return picture;
    }

    private void add(XmlPullParser parser, String name, float[] g) {
        String fill = parser.getAttributeValue(null, "fill");
        String stroke = parser.getAttributeValue(null, "stroke");
        String strokeWidth = parser.getAttributeValue(null, "stroke-width");
        shapes.add(new String[]{name, fill == null ? "#000000" : fill, stroke, strokeWidth == null ? "1" : strokeWidth});
        geometry.add(g);
    }

    private static Paint paint(String color, Paint.Style style) {
        if (color == null || "none".equals(color)) return null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(Color.parseColor(color));
        return paint;
    }

    private static float number(XmlPullParser parser, String name, float fallback) {
        String value = parser.getAttributeValue(null, name);
        // Trailing lowercase units or % are cut before parsing: 24px gives 24, and 50% gives 50 as
        // a plain number.
        return value == null ? fallback : Float.parseFloat(value.replaceAll("[a-z%]+$", ""));
    }
}
