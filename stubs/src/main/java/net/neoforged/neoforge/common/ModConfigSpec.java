// Stand-in for the loader's config specification and its builder.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.ModConfig;

/**
 * The keys, defaults, limits and comments of one config file, plus the in-memory values.
 * Values hold their defaults until a {@link ModConfig} loads the spec from its file.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;
    private volatile ModConfig owner;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> tableComments) {
        this.values = List.copyOf(values);
        this.tableComments = Map.copyOf(tableComments);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** True once a ModConfig has loaded this spec from its file. */
    public boolean isLoaded() {
        return owner != null;
    }

    /** Writes the current values to the file through the ModConfig that loaded this spec. */
    public void save() {
        ModConfig config = owner;
        if (config == null) {
            throw new IllegalStateException("Config spec is not loaded");
        }
        config.save();
    }

    /**
     * Loader side: takes the values read from the file ({@code null} when there is no file).
     * Missing, wrongly typed or out-of-range values fall back to their defaults.
     * Returns true when the file should be (re)written.
     */
    public boolean acceptConfig(ModConfig config, UnmodifiableConfig data) {
        boolean corrected = data == null;
        for (ConfigValue<?> value : values) {
            corrected |= !value.readFrom(data);
        }
        owner = config;
        return corrected;
    }

    /** Loader side: the current values with their comments, as nested TOML tables. */
    public CommentedConfig toConfig() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            for (int i = 1; i < value.path.size(); i++) {
                List<String> table = value.path.subList(0, i);
                if (!out.contains(table)) {
                    out.set(table, TomlFormat.newConfig(LinkedHashMap::new));
                    String comment = tableComments.get(table);
                    if (comment != null) {
                        out.setComment(table, comment);
                    }
                }
            }
            out.set(value.path, value.get());
            if (value.comment != null) {
                out.setComment(value.path, value.comment);
            }
        }
        return out;
    }

    /** A config value: its path, default and current in-memory value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Class<T> type;
        private final String comment;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, Class<T> type, String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = Objects.requireNonNull(defaultValue, "default");
            this.type = type;
            this.comment = comment;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Before any load this returns the default. NeoForge's get() throws
            // IllegalStateException until the config is loaded.
            return value;
        }

        /** Changes the in-memory value only; call the spec's save() to write it. */
        public void set(T newValue) {
            value = Objects.requireNonNull(newValue, "value");
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Returns the file's value converted to T, or null when it is unusable. */
        T convert(Object raw) {
            return type.isInstance(raw) ? type.cast(raw) : null;
        }

        /** Takes this value from {@code data}; returns false when the default had to be used. */
        boolean readFrom(UnmodifiableConfig data) {
            T read = data == null ? null : convert(data.get(path));
            value = read != null ? read : defaultValue;
            return read != null;
        }
    }

    /** An int value with an inclusive range. */
    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, Integer.class, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        Integer convert(Object raw) {
            if (raw instanceof Integer || raw instanceof Long) {
                long v = ((Number) raw).longValue();
                return v >= min && v <= max ? (int) v : null;
            }
            return null;
        }
    }

    /** A boolean value. */
    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, Boolean.class, comment);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    /** Builds a spec; push/pop open and close TOML tables, comment applies to the next entry or push. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            String comment = takeComment();
            if (comment != null) {
                tableComments.put(List.copyOf(current), comment);
            }
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            current.remove(current.size() - 1);
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range or default for " + path);
            }
            return add(new IntValue(fullPath(path), defaultValue, min, max, takeComment()));
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, String.class, takeComment()));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) {
                throw new IllegalStateException("Unclosed push(): " + current);
            }
            return new ModConfigSpec(values, tableComments);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(List.of(path.split("\\.")));
            if (values.stream().anyMatch(v -> v.path.equals(full))) {
                throw new IllegalArgumentException("Duplicate config path " + String.join(".", full));
            }
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }
    }
}
