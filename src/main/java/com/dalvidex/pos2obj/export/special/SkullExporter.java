/*
 * Builds the geometry of a head or skull block into a MeshBuilder. Dragon heads go to
 * exportDragon, which emits an OBJ template. Every other supported type picks a vanilla texture
 * path and height and emits one box, sized for piglins, placed for floor or wall, and turned by a
 * yaw from the block state. Player heads try the skin URL from the owner profile's Base64
 * "textures" property, use the default skin when none is found, and add a slightly inflated second
 * box for the hat layer.
 */
package com.dalvidex.pos2obj.export.special;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.ObjTemplate;
import com.dalvidex.pos2obj.export.TexKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Skulls and heads: a fixed-UV box; floor heads rotate 22.5° per rotation step,
 * wall heads rotate with their horizontal facing. Player heads resolve the skull
 * owner's profile skin URL from the block entity, falling back to the default
 * skin, and wear the hat overlay via a second box. Dragon heads emit the
 * dragon_head.obj / dragon_wall_head.obj templates instead of a box.
 */
public final class SkullExporter {

    private SkullExporter() {}

    public static boolean export(MeshBuilder mesh, BlockAndTintGetter world, BlockPos pos,
                                 BlockState state, AbstractSkullBlock block,
                                 double bx, double by, double bz, List<String> warnings) {
        // Types outside this chain are reported as warnings and yield false.
        SkullBlock.Type type = block.getType();
        if (type == SkullBlock.Types.DRAGON) {
            return exportDragon(mesh, state, pos, bx, by, bz, warnings);
        }
        String texPath;
        // Skeleton, wither skeleton and creeper textures are 64x32; zombie, piglin and player
        // textures keep the 64x64 default.
        int texH = 64;
        boolean hat = false;
        boolean piglin = false;
        if (type == SkullBlock.Types.SKELETON) { texPath = "textures/entity/skeleton/skeleton.png"; texH = 32; }
        else if (type == SkullBlock.Types.WITHER_SKELETON) { texPath = "textures/entity/skeleton/wither_skeleton.png"; texH = 32; }
        else if (type == SkullBlock.Types.CREEPER) { texPath = "textures/entity/creeper/creeper.png"; texH = 32; }
        else if (type == SkullBlock.Types.ZOMBIE) { texPath = "textures/entity/zombie/zombie.png"; }
        else if (type == SkullBlock.Types.PIGLIN) { texPath = "textures/entity/piglin/piglin.png"; piglin = true; }
        else if (type == SkullBlock.Types.PLAYER) { texPath = "textures/entity/player/wide/steve.png"; hat = true; }
        else {
            warnings.add("unsupported head type skipped: " + type + " @ " + pos.toShortString());
            return false;
        }

        TexKey tex;
        if (type == SkullBlock.Types.PLAYER) {
            // A null URL, from a missing entity, a missing profile or a failed parse, falls back
            // to the default steve texture.
            String skinUrl = resolveSkinUrl(world, pos);
            tex = skinUrl != null ? TexKey.playerSkin(skinUrl)
                    : TexKey.resource(Identifier.fromNamespaceAndPath("minecraft", texPath));
        } else {
            tex = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft", texPath));
        }

        // Wall heads are recognized by the lack of a ROTATION property, not by their block class.
        boolean wall = !state.hasProperty(SkullBlock.ROTATION);
        // Piglin heads are 10 wide (x 3..13); the rest are 8 wide (x 4..12).
        double hw = piglin ? 5 : 4;
        double x0 = 8 - hw, x1 = 8 + hw;
        double yaw, y0, y1, z0, z1;
        if (wall) {
            Direction f = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            yaw = switch (f) {
                case EAST -> 90.0;
                case SOUTH -> 180.0;
                case WEST -> 270.0;
                default -> 0.0;
            };
            // Wall heads are raised 4 and pushed into the back half (z 8..16); floor heads sit on
            // the ground, centred at z 4..12.
            y0 = 4; y1 = 12; z0 = 8; z1 = 16;
        } else {
            // Same rule as floor heads elsewhere: rotation 8 gives 180 + 180 = 360.
            yaw = 180.0 + state.getValue(SkullBlock.ROTATION) * 22.5;
            y0 = 0; y1 = 8; z0 = 4; z1 = 12;
        }

        // The main box takes UVs from the texture origin, sized 64 by texH.
        BoxUv.emit(mesh, tex, bx, by, bz, x0, y0, z0, x1, y1, z1, 0, 0, 64, texH, yaw, 8, 8, 0);
        if (hat) {
            // hat overlay box slightly larger with UV offset (32, 0)
            BoxUv.emit(mesh, tex, bx, by, bz, x0, y0, z0, x1, y1, z1, 32, 0, 64, texH, yaw, 8, 8, 0.25);
        }
        return true;
    }

    /**
     * Uses the same yaw rules as export and picks the wall or floor template by whether ROTATION
     * is present. Every material in the template maps to the one dragon texture.
     */
    private static boolean exportDragon(MeshBuilder mesh, BlockState state, BlockPos pos,
                                        double bx, double by, double bz, List<String> warnings) {
        boolean wall = !state.hasProperty(SkullBlock.ROTATION);
        double yaw;
        if (wall) {
            yaw = switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
                case EAST -> 90.0;
                case SOUTH -> 180.0;
                case WEST -> 270.0;
                default -> 0.0;
            };
        } else {
            yaw = 180.0 + state.getValue(SkullBlock.ROTATION) * 22.5;
        }
        try {
            ObjTemplate template = ObjTemplate.get(wall ? "dragon_wall_head.obj" : "dragon_head.obj");
            TexKey tex = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/enderdragon/dragon.png"));
            template.emit(mesh, null, (mat, n) -> tex, bx, by, bz, yaw);
        } catch (IOException e) {
            // A template that fails to load drops this head with a warning, and the caller gets
            // false.
            warnings.add("dragon head template failed @ " + pos.toShortString() + ": " + e.getMessage());
            return false;
        }
        return true;
    }

    /** Decode the skull owner's profile "textures" property to find the skin URL. */
    private static String resolveSkinUrl(BlockAndTintGetter world, BlockPos pos) {
        try {
            // Everything sits inside the try, so any failure becomes null and leads to the default
            // skin: bad Base64, malformed JSON, or a missing "url" whose null get then throws.
            if (!(world.getBlockEntity(pos) instanceof SkullBlockEntity skullBe)) return null;
            ResolvableProfile comp = skullBe.getOwnerProfile();
            if (comp == null) return null;
            GameProfile profile = comp.partialProfile();
            if (profile == null) return null;
            // The first property whose JSON holds textures.SKIN wins; entries missing either
            // object are skipped.
            for (Property prop : profile.properties().get("textures")) {
                // Each property value is Base64 that decodes to UTF-8 JSON text.
                String json = new String(Base64.getDecoder().decode(prop.value()), StandardCharsets.UTF_8);
                JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                JsonObject textures = obj.getAsJsonObject("textures");
                if (textures == null) continue;
                JsonObject skin = textures.getAsJsonObject("SKIN");
                if (skin == null) continue;
                return skin.get("url").getAsString();
            }
        } catch (Exception ignored) {}
        return null;
    }
}
