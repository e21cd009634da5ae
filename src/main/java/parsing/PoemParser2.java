/*
 * parse runs PoemParser.pieces with the method over the page text, turns each piece's first and
 * second fields into plain text, and keeps the non-empty results as PoemLine objects in page
 * order.
 */
package parsing;

import c8.PoemParser;

import java.util.ArrayList;
import java.util.List;

import models.PoemLine;

/**
 * Reads a poem's page into its lines by the server's poem rule (the "#methodQaseda#" part of the
 * poems' MethodString): {@code ITEM|FIRST|SECOND}, as {@link PoemParser} reads a list. Each piece
 * after ITEM is one line; when SECOND finds text the line is a verse of two hemistichs (type 1),
 * otherwise a single line of FIRST (type 0).
 */
public class PoemParser2 {

    public static class ParseResult {
        public List<PoemLine> lines = new ArrayList<>();
    }

    public static ParseResult parse(String method, String text) {
        ParseResult result = new ParseResult();
        for (String[] fields : PoemParser.pieces(method, text)) {
            String first = PoemParser.plain(fields[0]);
            String second = fields.length > 1 ? PoemParser.plain(fields[1]) : "";
            // A piece whose fields are both empty after cleaning is dropped, so blank matches add
            // no line.
            if (first.isEmpty() && second.isEmpty()) continue;
            PoemLine line = new PoemLine();
            line.type = second.isEmpty() ? 0 : 1;
            line.text = first;
            line.secondText = second;
            // For example, first "A" and second "B" give type 1 and fullText "A\nB"; with no
            // second field, fullText is just "A" and type is 0.
            line.fullText = second.isEmpty() ? first : first + "\n" + second;
            // The shown fields start as copies of the parsed text.
            line.shownText = line.text;
            line.shownSecond = line.secondText;
            line.shownFull = line.fullText;
            result.lines.add(line);
        }
        return result;
    }
}
