// Stand-in for the game's EntityType: a kind of entity and the size of its box.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityType {
    public static final EntityType PIG = register("pig", 0.9f, 0.9f);
    public static final EntityType ITEM_FRAME = register("item_frame", 0.5f, 0.5f);
    public static final EntityType PLAYER = register("player", 0.6f, 1.8f);

    private final float width, height;

    private EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /** Touching this class registers the entity types. */
    public static void bootstrap() {}

    private static EntityType register(String name, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", name), new EntityType(width, height));
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
