// Stand-in for the game's ResolvableProfile: a profile as stored on a head, before any lookup.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile partialProfile) {
}
