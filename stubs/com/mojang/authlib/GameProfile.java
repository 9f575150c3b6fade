// Stand-in for authlib's GameProfile: a player's name and signed properties (the skin among them).
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

public record GameProfile(String name, PropertyMap properties) {
}
