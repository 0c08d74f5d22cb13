package net.minecraft.resources;

/** Stand-in for the game's namespaced identifier. */
public record Identifier(String namespace, String path) {
    /**
     * No character check here, unlike the game.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }
}
