// Stand-in for the game's namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * Nothing is checked in this stub; the game throws for a namespace or path with invalid
     * characters.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
