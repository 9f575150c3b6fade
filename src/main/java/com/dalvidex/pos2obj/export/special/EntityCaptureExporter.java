/*
 * Renders every non-player entity in the block selection into the shared mesh through the entity
 * render dispatcher. Each entity gets its own CaptureQueue and is submitted at its position
 * relative to the selection's min corner. An entity counts toward the result only if its queue
 * captured geometry. A failure on one entity adds a warning and moves on to the next.
 */
package com.dalvidex.pos2obj.export.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvidex.pos2obj.export.MeshBuilder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.phys.AABB;

/**
 * Entities via capture: find the non-player entities in the selection and bake each one with the
 * vanilla entity renderer into a {@link CaptureQueue}. Returns how many entities produced geometry.
 */
public final class EntityCaptureExporter {
    private EntityCaptureExporter() {}

    public static int export(MeshBuilder mesh, Minecraft mc, ClientLevel world,
                             BlockPos min, BlockPos max, List<String> warnings) {
        // Adding 1 to max makes the box cover the whole last block. For example, min = max =
        // (0,0,0) gives a box from 0 to 1 on each axis.
        AABB box = new AABB(min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1);
        // The null argument excludes no particular entity, so only the predicate filters, and it
        // drops players.
        List<Entity> entities = world.getEntities((Entity) null, box, e -> !(e instanceof Player));
        if (entities.isEmpty()) return 0;

        EntityRenderDispatcher manager = mc.getEntityRenderDispatcher();
        int count = 0;
        for (Entity entity : entities) {
            try {
                // Render state is extracted with partial tick 0.
                EntityRenderState state = manager.extractEntity(entity, 0f);
                PoseStack matrices = new PoseStack(); // identity
                // A fresh queue per entity keeps its captured count about this entity alone, which
                // is what the count check below relies on.
                CaptureQueue queue = new CaptureQueue(mesh, mc, warnings);
                if (entity instanceof ItemFrame frame) {
                    MapId mapId = frame.getFramedMapId(frame.getItem());
                    // The framed map id is set on the queue before submit, so it is in place while
                    // the frame renders.
                    if (mapId != null) queue.contextMapId = mapId.id();
                }

                // The translation is the entity position minus min, which places output in
                // selection-local coordinates. The camera comes from
                // BerCaptureExporter.dummyCamera at the entity's block position.
                manager.submit(state, BerCaptureExporter.dummyCamera(entity.blockPosition()),
                        entity.getX() - min.getX(), entity.getY() - min.getY(), entity.getZ() - min.getZ(),
                        matrices, queue);
                if (queue.captured > 0) count++;
            } catch (Exception e) {
                // Any Exception is caught per entity, so one failing renderer does not stop the
                // rest. The warning names the entity type key and its short block position.
                warnings.add("entity capture failed: " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                        + " @ " + entity.blockPosition().toShortString() + ": " + e);
            }
        }
        return count;
    }
}
