// Stand-in for the game's EntityRenderDispatcher: an item frame is its frame on the sprite block/item_frame and the map it
// holds on the texture minecraft:map/<id>; any other entity is a box of its size on textures/entity/<type>.png.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.joml.Quaternionf;

/**
 * Every entity but an item frame is drawn as one plain textured box sized from its type's width
 * and height, at full brightness, instead of through its own renderer and model as in the game;
 * extraction ignores the partial tick and reads only type, size and, for item frames, facing and
 * map. A held item other than a map is not drawn.
 */
public final class EntityRenderDispatcher {
    /** The frame, facing +Z before it is turned to its facing. */
    private static final ModelPart.Cube FRAME = new ModelPart.Cube(-6, -6, -8, 6, 6, -7, 0, 0, 32, 32);

    private final TextureAtlas blocks;

    public EntityRenderDispatcher(TextureAtlas blocks) {
        this.blocks = blocks;
    }

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = new EntityRenderState();
        state.entityType = entity.getType();
        state.boundingBoxWidth = entity.getType().getWidth();
        state.boundingBoxHeight = entity.getType().getHeight();
        if (entity instanceof ItemFrame frame) {
            state.direction = frame.getDirection();
            state.mapId = frame.getFramedMapId(frame.getItem());
        }
        return state;
    }

    /** Draws the entity with its position at (x, y, z) of the pose. */
    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack pose,
                       SubmitNodeCollector collector) {
        pose.pushPose();
        pose.translate(x, y, z);
        if (state.entityType == EntityType.ITEM_FRAME) {
            submitItemFrame(state, pose, collector);
        } else {
            float w = state.boundingBoxWidth * 8, h = state.boundingBoxHeight * 16;
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType);
            Model<EntityRenderState> box = new Model<>(new ModelPart(List.of(new ModelPart.Cube(-w, 0, -w, w, h, w, 0, 0, 64, 64))));
            collector.submitModel(box, state, pose, RenderType.entityCutout(
                    Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png")), 0xF000F0, 0, -1, null);
        }
        pose.popPose();
    }

    private void submitItemFrame(EntityRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        pose.mulPose(switch (state.direction) {
            case NORTH -> new Quaternionf().rotateY((float) Math.PI);
            case EAST -> new Quaternionf().rotateY((float) Math.PI / 2);
            case WEST -> new Quaternionf().rotateY((float) -Math.PI / 2);
            case UP -> new Quaternionf().rotateX((float) -Math.PI / 2);
            case DOWN -> new Quaternionf().rotateX((float) Math.PI / 2);
            default -> new Quaternionf();
        });
        TextureAtlasSprite sprite = blocks.getSprite(Identifier.fromNamespaceAndPath("minecraft", "block/item_frame"));
        collector.submitCustomGeometry(pose, RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS), (p, buffer) -> FRAME.emit(p, sprite.wrap(buffer)));
        if (state.mapId == null) return;
        Identifier map = Identifier.fromNamespaceAndPath("minecraft", "map/" + state.mapId.id());
        collector.order(1).submitCustomGeometry(pose, RenderType.entityCutout(map), (p, buffer) -> {
            float[][] corners = {{-7, -7, 0, 1}, {7, -7, 1, 1}, {7, 7, 1, 0}, {-7, 7, 0, 0}};
            for (float[] c : corners) {
                buffer.addVertex(p, c[0] / 16f, c[1] / 16f, -6.9f / 16f).setUv(c[2], c[3]).setNormal(p, 0, 0, 1);
            }
        });
    }
}
