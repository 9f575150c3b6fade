// Stand-in for the game's MutableComponent: text plus appended siblings; %s and %n$s take the arguments.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** A console shows no colours, so the style changes nothing here. */
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(text);
        } else {
            Matcher m = ARG.matcher(Language.getOrDefault(key));
            int next = 0;
            while (m.find()) {
                String arg = "%";
                if (m.group(2).equals("s")) {
                    int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    // A missing argument becomes empty text here, where the game shows the bare
                    // key instead.
                    Object a = i < args.length ? args[i] : "";
                    arg = a instanceof Component c ? c.getString() : String.valueOf(a);
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(arg));
            }
            m.appendTail(sb);
        }
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }
}
