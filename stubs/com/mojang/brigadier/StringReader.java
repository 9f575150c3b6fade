// Stand-in for Brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }

    public String getRemaining() { return string.substring(cursor); }

    public String readUnquotedString() {
        int start = cursor;
        while (cursor < string.length() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    /**
     * Unlike Brigadier, which throws CommandSyntaxException, a word that is not an integer gives
     * IllegalArgumentException here.
     */
    public int readInt() {
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid integer '" + word + "'");
        }
    }
}
