/*
 * Converts JSON arrays from a content API into ContentSection and ContentItem objects.
 * parseSections maps a list of section descriptors. parseContent uses a section key to choose
 * which array of the response root to read, and which per-type mapper turns its entries into
 * ContentItems with a fixed type string. Every parser reads fields through opt accessors with
 * defaults and skips entries that are not objects. Each returns an empty list, never null, for
 * null or missing input.
 */
package com.example.util;

import java.util.ArrayList;
import java.util.List;

import model.ContentItem;
import model.ContentSection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * محلّل استجابة API الخاصة بـ RahaSoul
 *
 * يفكّ بنية JSON ويحوّلها إلى {@link ContentItem}
 * / {@link ContentSection} Java POJOs
 */
public class RahaSoulParser {

    /* ──────── الأقسام ──────── */

    public static List<ContentSection> parseSections(JSONArray data) {
        // Order follows the input array. Missing fields fall back to empty strings, a count of 0
        // and a default emoji icon.
        List<ContentSection> sections = new ArrayList<>();
        if (data == null) return sections;

        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            // optJSONObject returns null for entries that are not objects, e.g. a number or a
            // nested array; those are skipped rather than failing the whole list.
            if (o == null) continue;

            ContentSection s = new ContentSection();
            s.setKey(o.optString("key", ""));
            s.setTitle(o.optString("title", ""));
            s.setSubtitle(o.optString("subtitle", ""));
            s.setIcon(o.optString("icon", "🌿"));
            s.setCount(o.optInt("count", 0));
            s.setEndpoint(o.optString("endpoint", ""));

            sections.add(s);
        }
        return sections;
    }

    /* ──────── عناصر حسب القسم ──────── */

    /**
     * يفكّ عناصر قسم معيّن ويُعيدها بصيغة {@link ContentItem}.
     */
    public static List<ContentItem> parseContent(JSONObject root, String sectionKey) {
        List<ContentItem> items = new ArrayList<>();
        // A null root or key returns the empty list before any lookup.
        if (root == null || sectionKey == null) return items;

        // Each key reads the array of the same name except quran, which reads verses. An unknown
        // key, e.g. "videos", matches no case and returns the empty list.
        switch (sectionKey) {
            case "stories":
                items = parseStories(root.optJSONArray("stories"));
                break;
            case "quotes":
                items = parseQuotes(root.optJSONArray("quotes"));
                break;
            case "duas":
                items = parseDuas(root.optJSONArray("duas"));
                break;
            case "quran":
                items = parseVerses(root.optJSONArray("verses"));
                break;
            case "articles":
                items = parseArticles(root.optJSONArray("articles"));
                break;
            case "audios":
                items = parseAudios(root.optJSONArray("audios"));
                break;
        }
        return items;
    }

    /* ──────── محللات داخلية ──────── */

    private static List<ContentItem> parseStories(JSONArray arr) {
        // Stories map lead to text and content to body; reading time defaults to 3 minutes when
        // absent.
        List<ContentItem> list = new ArrayList<>();
        if (arr == null) return list;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;

            ContentItem item = new ContentItem();
            item.setId(o.optInt("id", 0));
            item.setType("story");
            item.setCategory(o.optString("category", ""));
            item.setTitle(o.optString("title", ""));
            item.setIcon(o.optString("icon", "📚"));
            item.setText(o.optString("lead", ""));
            item.setBody(o.optString("content", ""));
            item.setTakeaway(o.optString("takeaway", ""));
            item.setReadingMin(o.optInt("reading_min", 3));

            list.add(item);
        }
        return list;
    }

    /**
     * author goes to source and reflection to body; the icon is fixed rather than read from the
     * entry, unlike stories.
     */
    private static List<ContentItem> parseQuotes(JSONArray arr) {
        List<ContentItem> list = new ArrayList<>();
        if (arr == null) return list;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;

            ContentItem item = new ContentItem();
            item.setId(o.optInt("id", 0));
            item.setType("quote");
            item.setCategory(o.optString("category", ""));
            item.setText(o.optString("text", ""));
            item.setSource(o.optString("author", ""));
            item.setBody(o.optString("reflection", ""));
            item.setIcon("💭");

            list.add(item);
        }
        return list;
    }

    /**
     * note goes to body and source stays as source; the icon is fixed.
     */
    private static List<ContentItem> parseDuas(JSONArray arr) {
        List<ContentItem> list = new ArrayList<>();
        if (arr == null) return list;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;

            ContentItem item = new ContentItem();
            item.setId(o.optInt("id", 0));
            item.setType("dua");
            item.setCategory(o.optString("category", ""));
            item.setTitle(o.optString("title", ""));
            item.setText(o.optString("text", ""));
            item.setSource(o.optString("source", ""));
            item.setBody(o.optString("note", ""));
            item.setIcon("🤲");

            list.add(item);
        }
        return list;
    }

    /**
     * The verse text goes to text and reflection to body; the type string is quran, matching the
     * section key rather than the array name.
     */
    private static List<ContentItem> parseVerses(JSONArray arr) {
        List<ContentItem> list = new ArrayList<>();
        if (arr == null) return list;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;

            ContentItem item = new ContentItem();
            item.setId(o.optInt("id", 0));
            item.setType("quran");
            item.setCategory(o.optString("category", ""));
            item.setText(o.optString("verse", ""));
            item.setSource(o.optString("source", ""));
            item.setBody(o.optString("reflection", ""));
            item.setIcon("📖");

            list.add(item);
        }
        return list;
    }

    /**
     * Articles map lead to text and body to body, with the same 3-minute reading default as
     * stories.
     */
    private static List<ContentItem> parseArticles(JSONArray arr) {
        List<ContentItem> list = new ArrayList<>();
        if (arr == null) return list;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;

            ContentItem item = new ContentItem();
            item.setId(o.optInt("id", 0));
            item.setType("article");
            item.setCategory(o.optString("category", ""));
            item.setTitle(o.optString("title", ""));
            item.setIcon(o.optString("icon", "✍️"));
            item.setText(o.optString("lead", ""));
            item.setBody(o.optString("body", ""));
            item.setReadingMin(o.optInt("reading_min", 3));

            list.add(item);
        }
        return list;
    }

    /**
     * Audio items set no text or body. reciter_or_author goes to the reciter field, duration is in
     * whole seconds defaulting to 0, and a missing audio_url becomes an empty string.
     */
    private static List<ContentItem> parseAudios(JSONArray arr) {
        List<ContentItem> list = new ArrayList<>();
        if (arr == null) return list;

        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;

            ContentItem item = new ContentItem();
            item.setId(o.optInt("id", 0));
            item.setType("audio");
            item.setCategory(o.optString("category", ""));
            item.setTitle(o.optString("title", ""));
            item.setIcon(o.optString("icon", "🎵"));
            item.setReciter(o.optString("reciter_or_author", ""));
            item.setDurationSec(o.optInt("duration_sec", 0));
            item.setAudioUrl(o.optString("audio_url", ""));

            list.add(item);
        }
        return list;
    }
}
