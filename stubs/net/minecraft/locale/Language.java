// Stand-in for the game's Language: English lines from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> LINES = new HashMap<>();

    private Language() {}

    public static void load(Iterable<String> namespaces) throws IOException {
        for (String namespace : namespaces) {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject obj = JsonParser.parseReader(in).getAsJsonObject();
                    obj.keySet().forEach(key -> LINES.put(key, obj.get(key).getAsString()));
                }
            }
        }
    }

    /** The line for the key, or the key itself when no language file has it. */
    public static String getOrDefault(String key) {
        return LINES.getOrDefault(key, key);
    }
}
