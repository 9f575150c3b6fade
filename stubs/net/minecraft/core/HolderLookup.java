// Stand-in for the game's HolderLookup: access to the registries by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key);
    }
}
