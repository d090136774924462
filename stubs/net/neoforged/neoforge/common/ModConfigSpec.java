// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec, written for this project; not NeoForge's code.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.neoforged.fml.config.IConfigSpec;

/**
 * The entries a config file holds (path, default, range, comment, translation key), built with Builder. Its values
 * read the loaded file (see net.neoforged.fml.config.ConfigTracker); before loading, get() fails.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private final Map<List<String>, String> levelTranslationKeys;
    private final Config valueTree = Config.inMemory();
    @Nullable
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments, Map<List<String>, String> levelTranslationKeys) {
        this.values = List.copyOf(values);
        this.levelComments = Map.copyOf(levelComments);
        this.levelTranslationKeys = Map.copyOf(levelTranslationKeys);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
            valueTree.set(value.path, value);
        }
    }

    /** The values as a tree by path (sections are nested configs). */
    public UnmodifiableConfig getValues() {
        return valueTree.unmodifiable();
    }

    @Nullable
    public String getLevelTranslationKey(List<String> path) {
        return levelTranslationKeys.get(path);
    }

    public void save() {
        if (loadedConfig == null) throw new IllegalStateException("Cannot save config value before config is loaded.");
        loadedConfig.save();
    }

    @Override
    public void acceptConfig(@Nullable ILoadedConfig config) {
        this.loadedConfig = config;
        values.forEach(ConfigValue::clearCache);
    }

    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (raw == null || !value.isValid(raw)) return false;
        }
        return unknownPaths(config, List.of()).isEmpty();
    }

    @Override
    public void correct(CommentedConfig config) {
        for (List<String> unknown : unknownPaths(config, List.of())) {
            config.remove(unknown);
        }
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (raw == null || !value.isValid(raw)) {
                config.set(value.path, value.correct(raw));
            }
            config.setComment(value.path, value.fileComment());
        }
        levelComments.forEach((path, comment) -> {
            if (config.get(path) instanceof Config) config.setComment(path, comment);
        });
    }

    /** Paths in the config that are neither a value nor a section of this spec. */
    private List<List<String>> unknownPaths(UnmodifiableConfig config, List<String> prefix) {
        Set<List<String>> sections = new HashSet<>();
        Set<List<String>> leaves = new HashSet<>();
        for (ConfigValue<?> value : values) {
            leaves.add(value.path);
            for (int i = 1; i < value.path.size(); i++) sections.add(value.path.subList(0, i));
        }
        List<List<String>> unknown = new ArrayList<>();
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            Object v = entry.getValue();
            if (sections.contains(path) && v instanceof UnmodifiableConfig sub) {
                unknown.addAll(unknownPaths(sub, path));
            } else if (!leaves.contains(path)) {
                unknown.add(path);
            }
        }
        return unknown;
    }

    /**
     * Only boolean entries and int ranges can be defined; NeoForge's builder also defines longs,
     * doubles, enums, strings and lists, and has calls such as worldRestart.
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new HashMap<>();
        private final Map<List<String>, String> levelTranslationKeys = new HashMap<>();
        private final Set<List<String>> definedPaths = new HashSet<>();
        @Nullable
        private String comment;
        @Nullable
        private String translationKey;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translationKey) {
            this.translationKey = translationKey;
            return this;
        }

        public Builder push(String path) {
            return push(List.of(path.split("\\.")));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            List<String> key = List.copyOf(currentPath);
            if (comment != null) levelComments.put(key, comment);
            if (translationKey != null) levelTranslationKeys.put(key, translationKey);
            comment = null;
            translationKey = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.removeLast();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop() before build(): " + currentPath);
            return new ModConfigSpec(values, levelComments, levelTranslationKeys);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(List.of(path.split("\\.")));
            if (!definedPaths.add(full)) throw new IllegalArgumentException("Config path " + full + " was already defined");
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            value.translationKey = translationKey;
            comment = null;
            translationKey = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final Class<?> type;
        ModConfigSpec spec;
        @Nullable
        String comment;
        @Nullable
        String translationKey;
        @Nullable
        private T cached;

        ConfigValue(List<String> path, T defaultValue, Class<?> type) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || spec.loadedConfig == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            if (cached == null) {
                Object raw = spec.loadedConfig.config().get(path);
                cached = raw != null && isValid(raw) ? convert(raw) : defaultValue;
            }
            return cached;
        }

        public void set(T value) {
            if (spec == null || spec.loadedConfig == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.loadedConfig.config().set(path, value);
            cached = null;
        }

        public void save() {
            spec.save();
        }

        void clearCache() {
            cached = null;
        }

        boolean isValid(Object raw) {
            return type.isInstance(raw);
        }

        Object correct(@Nullable Object raw) {
            return defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /** The comment written above the entry in the file. */
        String fileComment() {
            StringBuilder sb = new StringBuilder(comment == null ? "" : comment);
            String range = rangeText();
            if (range != null) sb.append(sb.isEmpty() ? "" : "\n").append("Range: ").append(range);
            sb.append(sb.isEmpty() ? "" : "\n").append("Default: ").append(defaultValue);
            return sb.toString();
        }

        @Nullable
        String rangeText() {
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer.class);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return raw instanceof Integer i && i >= min && i <= max;
        }

        @Override
        Object correct(@Nullable Object raw) {
            if (raw instanceof Number n && !(raw instanceof Double) && !(raw instanceof Float)) {
                return (int) Math.max(min, Math.min(max, n.longValue()));
            }
            return getDefault();
        }

        @Override
        String rangeText() {
            return max == Integer.MAX_VALUE ? "> " + min : min == Integer.MIN_VALUE ? "< " + max : min + " ~ " + max;
        }
    }
}
