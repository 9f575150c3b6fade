// Stand-in for the game's ResourceKey: an id within a named registry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
}
