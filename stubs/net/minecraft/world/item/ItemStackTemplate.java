// Stand-in for the game's ItemStackTemplate: an item with its default components.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.DecoratedPotPattern;

public record ItemStackTemplate(Identifier item) {
    /** A pottery sherd, <name>_pottery_sherd, provides the pattern <name>_pottery_pattern; null where the item has no such component. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        String path = item.getPath();
        if (type == DataComponents.PROVIDES_POTTERY_PATTERN && path.endsWith("_pottery_sherd")) {
            return (T) Holder.direct(new DecoratedPotPattern(
                    Identifier.fromNamespaceAndPath(item.getNamespace(), path.replace("_sherd", "_pattern"))));
        }
        return null;
    }
}
