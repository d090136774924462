// Host helper of the stand-in for Minecraft 1.21.1 (no counterpart in the game), written for this project: data files from the class path.
package net.minecraft.world.level;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads {@code data/<namespace>/<folder>/<path>.json} files from every class path entry (directories and jars), with
 * a small JSON reader. Tags: {@code data/<ns>/tags/<kind>/<path>.json} (kind e.g. "worldgen/biome", "block"),
 * merged per tag ("replace": true drops what came before), entries and nested {@code #tag} references resolved.
 */
public final class DataFiles {
    private static final Map<String, Map<ResourceLocation, Set<String>>> RAW_TAGS = new HashMap<>();
    private static final Map<String, Map<ResourceLocation, Set<ResourceLocation>>> RESOLVED = new HashMap<>();

    private DataFiles() {
    }

    /** Every {@code data/<ns>/<folder>/**.json} on the class path, by id (ns:path), each parsed; later entries win. */
    public static Map<ResourceLocation, Object> readJson(String folder) {
        Map<ResourceLocation, Object> result = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty() || !seen.add(entry)) {
                continue;
            }
            File file = new File(entry);
            try {
                if (file.isDirectory()) {
                    Path data = file.toPath().resolve("data");
                    if (Files.isDirectory(data)) {
                        try (Stream<Path> walk = Files.walk(data)) {
                            for (Path path : (Iterable<Path>) walk::iterator) {
                                if (Files.isRegularFile(path)) {
                                    String name = "data/" + data.relativize(path).toString().replace(File.separatorChar, '/');
                                    accept(folder, name, () -> Files.readString(path, StandardCharsets.UTF_8), result);
                                }
                            }
                        }
                    }
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        for (JarEntry jarEntry : (Iterable<JarEntry>) jar.stream()::iterator) {
                            if (!jarEntry.isDirectory()) {
                                accept(folder, jarEntry.getName(), () -> {
                                    try (InputStream in = jar.getInputStream(jarEntry)) {
                                        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                                    }
                                }, result);
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // An unreadable class path entry or file holds no data.
            }
        }
        return result;
    }

    private interface Reader {
        String read() throws IOException;
    }

    private static void accept(String folder, String name, Reader reader, Map<ResourceLocation, Object> result) throws IOException {
        if (!name.startsWith("data/") || !name.endsWith(".json")) {
            return;
        }
        int slash = name.indexOf('/', 5);
        String marker = "/" + folder + "/";
        if (slash < 0 || !name.startsWith(marker, slash)) {
            return;
        }
        String namespace = name.substring(5, slash);
        String path = name.substring(slash + marker.length(), name.length() - 5);
        result.merge(ResourceLocation.fromNamespaceAndPath(namespace, path), parseJson(reader.read()), (a, b) -> mergeTag(a, b));
    }

    // Two files of the same id (two class path entries): tag lists are joined unless the later says replace.
    @SuppressWarnings("unchecked")
    private static Object mergeTag(Object earlier, Object later) {
        // This merge applies to every folder read, not only tags: two same-id objects that both
        // hold a values list are joined, where the game lets the later file replace an ordinary
        // data file whole.
        if (earlier instanceof Map<?, ?> a && later instanceof Map<?, ?> b && a.get("values") instanceof List<?> av
                && b.get("values") instanceof List<?> bv && !Boolean.TRUE.equals(b.get("replace"))) {
            Map<String, Object> merged = new LinkedHashMap<>((Map<String, Object>) b);
            List<Object> values = new ArrayList<>(av);
            values.addAll(bv);
            merged.put("values", values);
            return merged;
        }
        return later;
    }

    // ---- tags ----

    public static synchronized void addBuiltIn(String kind, ResourceLocation tag, ResourceLocation... entries) {
        Set<String> raw = rawTags(kind).computeIfAbsent(tag, t -> new LinkedHashSet<>());
        for (ResourceLocation entry : entries) {
            raw.add(entry.toString());
        }
        RESOLVED.remove(kind);
    }

    public static synchronized boolean contains(String kind, ResourceLocation tag, ResourceLocation entry) {
        return RESOLVED.computeIfAbsent(kind, k -> new HashMap<>())
                .computeIfAbsent(tag, t -> resolve(kind, t, new HashSet<>()))
                .contains(entry);
    }

    private static Set<ResourceLocation> resolve(String kind, ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            return result;
        }
        for (String value : rawTags(kind).getOrDefault(tag, Set.of())) {
            if (value.startsWith("#")) {
                result.addAll(resolve(kind, ResourceLocation.parse(value.substring(1)), visiting));
            } else {
                result.add(ResourceLocation.parse(value));
            }
        }
        visiting.remove(tag);
        return result;
    }

    private static Map<ResourceLocation, Set<String>> rawTags(String kind) {
        return RAW_TAGS.computeIfAbsent(kind, k -> {
            Map<ResourceLocation, Set<String>> tags = new HashMap<>();
            readJson("tags/" + k).forEach((id, json) -> {
                Set<String> values = new LinkedHashSet<>();
                if (json instanceof Map<?, ?> map && map.get("values") instanceof List<?> list) {
                    for (Object value : list) {
                        // Only the id of an object entry is read, so its required flag has no
                        // effect: a missing entry or referenced tag just adds nothing, where the
                        // game drops a tag with a missing required reference.
                        Object id2 = value instanceof Map<?, ?> object ? object.get("id") : value;
                        if (id2 instanceof String s) {
                            values.add(s);
                        }
                    }
                }
                tags.put(id, values);
            });
            return tags;
        });
    }

    // ---- JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Double, strings, booleans, null ----

    public static Object parseJson(String text) {
        int[] at = {0};
        Object value = value(text, at);
        return value;
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') {
                at[0]++;
                return map;
            }
            while (true) {
                skip(s, at);
                String key = string(s, at);
                skip(s, at);
                at[0]++; // ':'
                map.put(key, value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == '}') {
                    return map;
                }
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') {
                at[0]++;
                return list;
            }
            while (true) {
                list.add(value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == ']') {
                    return list;
                }
            }
        }
        if (c == '"') {
            return string(s, at);
        }
        if (s.startsWith("true", at[0])) {
            at[0] += 4;
            return Boolean.TRUE;
        }
        if (s.startsWith("false", at[0])) {
            at[0] += 5;
            return Boolean.FALSE;
        }
        if (s.startsWith("null", at[0])) {
            at[0] += 4;
            return null;
        }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) {
            at[0]++;
        }
        return Double.parseDouble(s.substring(start, at[0]));
    }

    private static String string(String s, int[] at) {
        StringBuilder out = new StringBuilder();
        at[0]++; // opening quote
        while (true) {
            char c = s.charAt(at[0]++);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\') {
                char e = s.charAt(at[0]++);
                switch (e) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                    }
                    default -> out.append(e);
                }
            } else {
                out.append(c);
            }
        }
    }
}
