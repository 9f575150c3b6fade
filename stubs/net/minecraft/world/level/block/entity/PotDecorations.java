// Stand-in for the game's PotDecorations: the item on each side of a decorated pot.
package net.minecraft.world.level.block.entity;

import java.util.Optional;

import net.minecraft.world.item.ItemStackTemplate;

public record PotDecorations(Optional<ItemStackTemplate> back, Optional<ItemStackTemplate> left,
                             Optional<ItemStackTemplate> right, Optional<ItemStackTemplate> front) {
    public static final PotDecorations EMPTY = new PotDecorations(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
}
