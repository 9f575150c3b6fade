// Stand-in for the game's TagParser: reads text NBT (SNBT) as typed in commands.
package net.minecraft.nbt;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseCompound(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skip();
        if (!(tag instanceof CompoundTag c) || parser.pos != text.length()) throw parser.error("Expected a compound tag");
        return c;
    }

    private Tag value() {
        skip();
        if (accept('{')) {
            CompoundTag tag = new CompoundTag();
            if (accept('}')) return tag;
            do {
                String key = string();
                expect(':');
                tag.put(key, value());
            } while (accept(','));
            expect('}');
            return tag;
        }
        // Typed arrays such as [B;1,2] or [I;1,2] are not parsed here, while the game reads them
        // as byte, int or long arrays.
        if (accept('[')) {
            ListTag list = new ListTag();
            if (accept(']')) return list;
            do list.add(value()); while (accept(','));
            expect(']');
            return list;
        }
        skip();
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String word = string();
        return quoted ? StringTag.valueOf(word) : scalar(word);
    }

    /** A number with an optional b/s/l/f/d suffix, true/false as a byte, else a plain string. */
    private static Tag scalar(String word) {
        try {
            if (word.matches("-?\\d+")) return new NumericTag((byte) 3, Integer.parseInt(word));
            if (word.matches("-?\\d*\\.\\d+")) return new NumericTag((byte) 6, Double.parseDouble(word));
            String body = word.substring(0, word.length() - 1);
            switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                case 'b': return new NumericTag((byte) 1, Byte.parseByte(body));
                case 's': return new NumericTag((byte) 2, Short.parseShort(body));
                case 'l': return new NumericTag((byte) 4, Long.parseLong(body));
                case 'f': return new NumericTag((byte) 5, Float.parseFloat(body));
                case 'd': return new NumericTag((byte) 6, Double.parseDouble(body));
                default: break;
            }
        } catch (NumberFormatException ignored) {
        }
        if (word.equals("true") || word.equals("false")) return new NumericTag((byte) 1, word.equals("true") ? 1 : 0);
        return StringTag.valueOf(word);
    }

    private String string() {
        skip();
        char q = pos < text.length() ? text.charAt(pos) : 0;
        StringBuilder sb = new StringBuilder();
        if (q == '"' || q == '\'') {
            pos++;
            while (pos < text.length() && text.charAt(pos) != q) {
                char c = text.charAt(pos++);
                sb.append(c == '\\' && pos < text.length() ? text.charAt(pos++) : c);
            }
            expect(q);
        } else {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
                sb.append(text.charAt(pos++));
            }
            if (sb.length() == 0) throw error("Expected a value");
        }
        return sb.toString();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean accept(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) throw error("Expected '" + c + "'");
    }

    /**
     * Errors are IllegalArgumentException here, where the game's parser throws Brigadier's
     * CommandSyntaxException.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
