// Stand-in for Minecraft 1.21.1's net.minecraft.locale.Language, written for this project; not the game's code.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.neoforged.fml.ModList;

/**
 * en_us from assets/<namespace>/lang/en_us.json on the class path, for minecraft and every loaded mod, read on
 * first use. The files are flat JSON objects of strings; this reads just that shape.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(loadFromClassPath());
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    private static Map<String, String> loadFromClassPath() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
        ModList.get().forEachModContainer((modId, container) -> namespaces.add(modId));
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> urls = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        parseFlatObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), map);
                    }
                }
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(Language.class).warn("Could not read language file of {}: {}", namespace, e.toString());
            }
        }
        return map;
    }

    private static void parseFlatObject(String json, Map<String, String> into) {
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            skipSpace(json, pos);
            char c = json.charAt(pos[0]);
            if (c == '}') return;
            if (c == ',') {
                pos[0]++;
                continue;
            }
            String key = readString(json, pos);
            skipSpace(json, pos);
            if (json.charAt(pos[0]++) != ':') throw new IllegalArgumentException("Expected ':' at " + pos[0]);
            skipSpace(json, pos);
            // Only quoted values are read, and they are stored as written; the game's loader also
            // takes any JSON primitive as text and rewrites %d and %f style specifiers to %s,
            // while here a number value throws and ends reading this namespace.
            into.put(key, readString(json, pos));
        }
    }

    private static void skipSpace(String s, int[] pos) {
        while (Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        if (s.charAt(pos[0]++) != '"') throw new IllegalArgumentException("Expected a string at " + pos[0]);
        StringBuilder sb = new StringBuilder();
        for (char c; (c = s.charAt(pos[0]++)) != '"'; ) {
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n' -> sb.append('\n');
                case 't' -> sb.append('\t');
                case 'r' -> sb.append('\r');
                case 'b' -> sb.append('\b');
                case 'f' -> sb.append('\f');
                case 'u' -> {
                    sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                }
                default -> sb.append(e);
            }
        }
        return sb.toString();
    }
}
