// Stand-in for the game's EntityRenderState: what an entity renderer draws from.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.maps.MapId;

public class EntityRenderState {
    public EntityType entityType;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    /** An item frame's facing and the map it holds, or null. */
    public Direction direction;
    public MapId mapId;
}
