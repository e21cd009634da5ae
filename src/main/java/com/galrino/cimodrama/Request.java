package com.galrino.cimodrama;

import android.net.Uri;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * The stream-matching rules of a server's method string, read by P_PlayerActivity's web client.
 * A method string is a run of markers (%block%, %referer%, ...) and values written as
 * "#name#value#", as the player's own %rep1%/#rs1#... and %add%/#add#... rules are:
 * #media# the text a resource URL holds when it is the stream (several, comma-separated);
 * #block# URL fragments the page may not load (comma-separated); #referer# the page's Referer
 * ("id" = the page URL); #js# a script run when the page has loaded ("scrollEnd" scrolls it to
 * the bottom); #click_id# / #click_class# the element clicked when the page has loaded;
 * "@F0@name@" after every other rule: the stream is the query parameter "name" of the URL found.
 */
public final class Request {

    private Request() {
    }

    /** The value written "#name#value#" in the method string, or "" if there is none. */
    static String value(String method, String name) {
        String key = "#" + name + "#";
        int start = method == null ? -1 : method.indexOf(key);
        if (start < 0) return "";
        String rest = method.substring(start + key.length());
        int end = rest.indexOf('#');
        return end < 0 ? rest : rest.substring(0, end);
    }

    private static ArrayList<String> list(String method, String name) {
        ArrayList<String> items = new ArrayList<>();
        for (String item : value(method, name).split(",")) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }

    /** Whether the resource at url is the stream the method string looks for. */
    public static boolean webMethode(String url, String method) {
        for (String media : list(method, "media")) {
            if (url.contains(media)) return true;
        }
        return false;
    }

    public static ArrayList<String> webBlock(String method) {
        return list(method, "block");
    }

    /** The page's Referer; throws when the method string names none, so the page loads without. */
    public static String webReferer(String method) {
        String referer = value(method, "referer");
        if (referer.isEmpty()) throw new IllegalArgumentException("no #referer# in the method string");
        return referer;
    }

    public static String customJs(String method) {
        return value(method, "js");
    }

    /** [element id, class name] to click once the page has loaded; "" skips a slot. */
    public static String[] webJs(String method) {
        return new String[]{value(method, "click_id"), value(method, "click_class")};
    }

    /**
     * The stream behind a player link: tail is the method string from "@F0@", "@F0@name@" naming
     * the query parameter that holds the stream's URL; decode "yes" when that value is itself
     * percent-encoded once more. A URL without the parameter is the stream itself.
     */
    public static String newMethode1(String url, String decode, String tail) {
        String rest = tail.substring(4);
        String name = rest.contains("@") ? rest.substring(0, rest.indexOf('@')) : rest;
        String stream = Uri.parse(url).getQueryParameter(name);
        if (stream == null || stream.isEmpty()) return url;
        try {
            return "yes".equals(decode) ? URLDecoder.decode(stream, "UTF-8") : stream;
        } catch (Exception e) {
            return stream;
        }
    }
}
