// Stand-in for the mod loader's config file handle.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * One registered config: a spec tied to a TOML file of one mod. The launcher calls
 * {@link #load(Path)} to read (or re-read) the file; the spec calls {@link #save()}.
 */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private Path file;
    private boolean loadedOnce;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /**
     * Reads {@code configDir/<fileName>} (writing it with defaults when absent), hands the values
     * to the spec, rewrites the file if any value had to be corrected, then posts
     * {@link ModConfigEvent.Loading} the first time and {@link ModConfigEvent.Reloading} later on.
     */
    public void load(Path configDir) {
        boolean first;
        synchronized (this) {
            try {
                Files.createDirectories(configDir);
                file = configDir.resolve(fileName);
                CommentedConfig data = null;
                if (Files.exists(file)) {
                    data = new TomlParser().parse(Files.readString(file, StandardCharsets.UTF_8));
                }
                if (spec.acceptConfig(this, data)) {
                    save();
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot load config " + fileName, e);
            }
            first = !loadedOnce;
            loadedOnce = true;
        }
        // Nothing watches the file in this stub, so a Reloading event follows only another load()
        // call. NeoForge re-reads edited config files by itself.
        container.getEventBus().post(first ? new ModConfigEvent.Loading(this) : new ModConfigEvent.Reloading(this));
    }

    /** Writes the spec's current values to the file. */
    public synchronized void save() {
        if (file == null) {
            throw new IllegalStateException("Config " + fileName + " has not been loaded yet");
        }
        StringWriter out = new StringWriter();
        new TomlWriter().write(spec.toConfig(), out);
        try {
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save config " + fileName, e);
        }
    }
}
