// Stand-in for the game's Registries: the keys of the registries the mod looks up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<Biome>> BIOME = new ResourceKey<>(
            Identifier.fromNamespaceAndPath("minecraft", "root"), Identifier.fromNamespaceAndPath("minecraft", "worldgen/biome"));
}
