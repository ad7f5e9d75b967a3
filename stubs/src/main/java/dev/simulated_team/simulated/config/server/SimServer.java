// Stand-in for the aeronautics mod's server config: the assembly limits.
package dev.simulated_team.simulated.config.server;

import net.neoforged.neoforge.common.ModConfigSpec;

public class SimServer {
    public final Assembly assembly;
    public final ModConfigSpec specification;

    public SimServer() {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("assembly");
        assembly = new Assembly(builder);
        builder.pop();
        specification = builder.build();
    }

    public static class Assembly {
        /** Most blocks one assembly may move. */
        public final ModConfigSpec.IntValue maxBlocksMoved;

        Assembly(ModConfigSpec.Builder builder) {
            maxBlocksMoved = builder.comment("Most blocks one assembly may move").defineInRange("maxBlocksMoved", 4096, 1, Integer.MAX_VALUE);
        }
    }
}
