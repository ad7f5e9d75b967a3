// Stand-in for the mod loader's mixin bootstrap (NOT the real loader): a Java agent that starts
// Mixin + MixinExtras, registers the mixin configs named by every META-INF/neoforge.mods.toml on
// the class path, and applies mixins to classes as the JVM loads them.
// Side: -Dloader.side=client gives CLIENT (the config's "client" mixins apply too); anything else is SERVER.
package net.neoforged.fml.loading;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

public final class MixinAgent {
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "com/llamalad7/", "org/objectweb/",
    };

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        // The transformer must exist before MixinExtras starts: it registers its extensions on it.
        IMixinTransformerFactory factory = AgentMixinService.transformerFactory;
        if (factory == null) throw new IllegalStateException("Mixin never offered an IMixinTransformerFactory");
        IMixinTransformer transformer = factory.createTransformer();
        MixinExtrasBootstrap.init();

        Set<String> configs = new LinkedHashSet<>(); // a toml can be on the class path twice
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                Object mixins = new TomlParser().parse(r).get("mixins");
                if (!(mixins instanceof List<?> list)) continue;
                for (Object entry : list) {
                    if (entry instanceof Config c && c.get("config") instanceof String name) {
                        configs.add(name);
                    }
                }
            }
        }
        for (String name : configs) Mixins.addConfiguration(name);

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader platform = ClassLoader.getPlatformClassLoader();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // This stub skips classes being redefined and classes of the bootstrap or platform
                // loaders. Mixins aimed at JDK classes, or at classes loaded before this
                // transformer was added, never apply.
                if (loader == null || loader == platform || className == null || redefined != null) return null;
                for (String prefix : SKIP) if (className.startsWith(prefix)) return null;
                try {
                    String name = className.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    System.err.println("[mixin stand-in] transforming " + className + " failed:");
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
