// Stand-in for the game's BuiltInRegistries: blocks, entity types and the one biome of the stand-in world.
package net.minecraft.core.registries;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType> ENTITY_TYPE = new Registry<>();
    public static final Registry<Biome> BIOME = new Registry<>();

    /** The registries a level hands out. */
    public static final HolderLookup.Provider ACCESS = new HolderLookup.Provider() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
            // Only the biome registry is known here, and any other key throws, where the game's
            // lookup has the others too.
            if (key.equals(Registries.BIOME)) return (Registry<T>) BIOME;
            throw new IllegalStateException("Missing registry: " + key.identifier());
        }
    };

    static {
        BIOME.register(Identifier.fromNamespaceAndPath("minecraft", "plains"), new Biome(0x91BD59, 0x77AB2F, 0x3F76E4));
        Blocks.bootstrap();
        EntityType.bootstrap();
    }
}
