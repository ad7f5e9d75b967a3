// Stand-in for the mod loader and the dedicated server's start (NOT the real loader): finds each mod
// named in a META-INF/neoforge.mods.toml, constructs its @Mod class, loads its configs from config/,
// starts a server with its overworld (world folder from -Dworld.dir, default ./world), posts the
// start events, then runs each console line as a command with the console source.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.simulated_team.simulated.service.SimConfigService;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ServerLauncher {
    public static final List<ModContainer> MODS = new ArrayList<>();
    private static MinecraftServer server;

    private ServerLauncher() {}

    public static void main(String[] args) throws Exception {
        MinecraftServer srv = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) srv.getCommands().performPrefixedCommand(srv.createCommandSourceStack(), line.trim());
        }
    }

    /** Boots the mods and the server once per process and returns the server. */
    public static synchronized MinecraftServer boot() throws Exception {
        if (server != null) return server;
        Path configDir = Path.of("config");
        // The "simulated" container is built by hand and handed to SimConfigService before any
        // toml is read, instead of being found through a mods toml like the others.
        ModContainer aeronautics = new ModContainer("simulated", new EventBus());
        SimConfigService.INSTANCE.register(aeronautics);
        MODS.add(aeronautics);
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Config toml;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(r);
            }
            for (Config mod : toml.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                IEventBus modBus = new EventBus();
                ModContainer container = new ModContainer(modId, modBus);
                // Only a public constructor taking (IEventBus, ModContainer) is looked up, so a
                // mod class without one fails here with NoSuchMethodException.
                findModClass(url, modId).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                MODS.add(container);
            }
        }
        for (ModContainer mod : MODS) {
            // Every config, whatever its type, is read from ./config, and this happens before the
            // server exists.
            for (ModConfig config : mod.getConfigs()) config.load(configDir);
            mod.getEventBus().post(new RegisterPayloadHandlersEvent());
        }

        MinecraftServer srv = new MinecraftServer(Path.of(System.getProperty("world.dir", "world")));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(srv));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(srv.getCommands().getDispatcher()));
        for (ServerLevel level : srv.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new ForgeSableSubLevelContainerReadyEvent(level, new ServerSubLevelContainer(level)));
        }
        server = srv;
        return srv;
    }

    /** The class annotated @Mod(modId) beside the toml, read with ASM so nothing is loaded early. */
    private static Class<?> findModClass(URL toml, String modId) throws Exception {
        List<String> classes = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().filter(e -> e.getName().endsWith(".class")).forEach(e -> classes.add(e.getName()));
                for (String name : classes) {
                    try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
                        if (isMod(in.readAllBytes(), modId)) return Class.forName(name.replace('/', '.').replace(".class", ""));
                    }
                }
            }
        } else {
            // For a directory entry the class-path root is two levels above the toml (past
            // META-INF), and class names are built from paths relative to that root.
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    if (isMod(Files.readAllBytes(p), modId)) {
                        return Class.forName(root.relativize(p).toString().replace('/', '.').replace(".class", ""));
                    }
                }
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private static boolean isMod(byte[] bytes, String modId) {
        boolean[] found = {false};
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!"Lnet/neoforged/fml/common/Mod;".equals(descriptor)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        found[0] |= modId.equals(value);
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }
}
