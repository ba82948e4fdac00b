// Stands in for svg-android's SVGParser, which no package registry serves; parsing is handed to androidsvg.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    public static SVG getSVGFromResource(Resources resources, int resId) {
        return parse(readResource(resources, resId));
    }

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor) {
        String text = readResource(resources, resId);
        // Only colors written as six-digit hex text are swapped, matched on the raw file before
        // parsing, not on parsed color values as in svg-android.
        Pattern search = Pattern.compile(Pattern.quote(toHex(searchColor)), Pattern.CASE_INSENSITIVE);
        return parse(search.matcher(text).replaceAll(Matcher.quoteReplacement(toHex(replaceColor))));
    }

    private static String toHex(int color) {
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }

    private static SVG parse(String text) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text).renderToPicture());
        } catch (SVGParseException e) {
            // Failures come out as IllegalArgumentException here, where svg-android throws its own
            // unchecked SVGParseException.
            throw new IllegalArgumentException("SVG could not be parsed", e);
        }
    }

    private static String readResource(Resources resources, int resId) {
        InputStream in = resources.openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException("SVG resource could not be read", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
