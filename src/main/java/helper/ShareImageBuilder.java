/*
 * Both public entry points collect text lines and pass them to draw. draw sizes one bitmap to fit
 * them, paints right-aligned white text on a dark background, adds a bar per compass axis and
 * frames the card in the accent color.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Draws the share image of a Raha result: a card of text lines, and for the compass one bar per axis. */
public class ShareImageBuilder {

    public static class Data {
        public String title, icon, subjectName, levelLabel, levelColor, summary, levelIcon;
        public int score;
        public List<String> adviceList;
    }

    public static class ShareModel {
        public static class CompassPayloadAxis {
            public String label, icon, color;
            public int percent;
        }

        public String subjectName, dominantLabel, dominantIcon, dominantColor, dominantSummary;
        public List<CompassPayloadAxis> axes;
    }

    private static final int W = 1080, PAD = 60, LINE = 56;

    public static Bitmap build(Context context, Data d) {
        List<String> lines = new ArrayList<>();
        lines.add(d.icon + "  " + d.title);
        if (d.subjectName != null && !d.subjectName.isEmpty()) lines.add("👤  " + d.subjectName);
        lines.add(d.levelIcon + "  " + d.levelLabel + "  •  " + d.score);
        if (d.summary != null) lines.add(d.summary);
        if (d.adviceList != null) for (String a : d.adviceList) lines.add("• " + a);
        return draw(lines, color(d.levelColor), null);
    }

    public static Bitmap render(Context context, ShareModel m) {
        List<String> lines = new ArrayList<>();
        lines.add("🧭  " + m.dominantIcon + "  " + m.dominantLabel);
        if (m.subjectName != null && !m.subjectName.isEmpty()) lines.add("👤  " + m.subjectName);
        if (m.dominantSummary != null) lines.add(m.dominantSummary);
        return draw(lines, color(m.dominantColor), m.axes);
    }

    private static Bitmap draw(List<String> lines, int accent, List<ShareModel.CompassPayloadAxis> axes) {
        int n = axes == null ? 0 : axes.size();
        // Each text line takes LINE pixels and each axis takes two. For example, 4 lines and 3
        // axes give 120 + 56 × 10 = 680 pixels of height.
        Bitmap b = Bitmap.createBitmap(W, PAD * 2 + LINE * (lines.size() + 2 * n), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.parseColor("#1F0820"));
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(40);
        text.setTextAlign(Paint.Align.RIGHT);
        // y is a text baseline, so the first line sits one LINE below the top padding, at 116.
        int y = PAD + LINE;
        for (String l : lines) {
            // A null line is drawn as empty text but still takes its row.
            c.drawText(l == null ? "" : l, W - PAD, y, text);
            y += LINE;
        }
        Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < n; i++) {
            ShareModel.CompassPayloadAxis a = axes.get(i);
            c.drawText(a.icon + "  " + a.label + "  " + a.percent + "%", W - PAD, y, text);
            bar.setColor(color(a.color));
            // Bars grow leftwards from the right padding. The track is 960 pixels wide, so 50
            // percent spans 540 to 1020.
            float right = W - PAD, left = right - (W - 2 * PAD) * a.percent / 100f;
            // The bar sits 10 to 30 pixels below the axis text baseline, inside the second row
            // that the axis reserves.
            c.drawRoundRect(new RectF(left, y + 10, right, y + 30), 10, 10, bar);
            y += 2 * LINE;
        }
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(8);
        frame.setColor(accent);
        // The frame is inset by half the 8-pixel stroke so the whole frame stays inside the
        // bitmap.
        c.drawRect(4, 4, W - 4, b.getHeight() - 4, frame);
        return b;
    }

    /**
     * Any value that Color.parseColor rejects falls back to the same default color CompassParser
     * gives axes.
     */
    private static int color(String s) {
        try {
            return Color.parseColor(s);
        } catch (RuntimeException e) {
            return Color.parseColor("#9C27B0");
        }
    }
}
