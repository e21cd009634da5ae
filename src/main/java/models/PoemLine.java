/*
 * A mutable holder whose public fields the parser writes directly; every string starts as "" so
 * readers see no null unless a caller assigns one.
 */
package models;

/**
 * One line of a poem page: a verse of two hemistichs (type 1: text and secondText) or a single
 * line (fullText). The shown fields are what the page draws and shares, with or without
 * diacritics.
 */
public class PoemLine {
    public int type;
    public String text = "";
    public String secondText = "";
    public String fullText = "";
    public String shownText = "";
    public String shownSecond = "";
    public String shownFull = "";
}
