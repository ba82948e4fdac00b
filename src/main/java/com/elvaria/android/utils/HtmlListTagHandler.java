/*
 * Html.fromHtml calls handleTag for each tag it doesn't know, once when it opens and once when it
 * closes. A stack of open lists supplies the nesting depth and the next number for each ordered
 * list, and this stack lives in the handler between calls.
 */
package com.elvaria.android.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the list tags that Html.fromHtml skips: ul items get a bullet, ol items their number,
 * nested lists are indented and every item starts on its own line.
 */
public class HtmlListTagHandler implements Html.TagHandler {

    private static final String INDENT = "    ";

    /**
     * Each entry is a one-element counter: 0 for ul, otherwise the next number to print for ol.
     */
    private final Deque<int[]> mLists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            if (opening) {
                mLists.push(new int[]{"ol".equalsIgnoreCase(tag) ? 1 : 0});
            } else if (!mLists.isEmpty()) {
                // Reached only when a list is open, so a stray closing tag is ignored.
                mLists.pop();
            }
            startNewLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            startNewLine(output);
            if (opening) {
                StringBuilder prefix = new StringBuilder();
                // Starting at 1 leaves top-level items unindented; an item two lists deep gets one
                // INDENT.
                for (int i = 1; i < mLists.size(); i++) {
                    prefix.append(INDENT);
                }
                int[] list = mLists.peek();
                // An li outside any list, or in a ul, gets a bullet; post-increment prints 1., 2.,
                // 3. in turn.
                if (list != null && list[0] > 0) {
                    prefix.append(list[0]++).append(". ");
                } else {
                    prefix.append("\u2022 ");
                }
                output.append(prefix);
            }
        }
    }

    private static void startNewLine(Editable output) {
        // Adds a newline only after existing text that doesn't already end with one, so no blank
        // lines pile up.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
