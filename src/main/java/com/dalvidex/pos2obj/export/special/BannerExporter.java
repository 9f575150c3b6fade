/*
 * Turns a banner block into textured boxes on a MeshBuilder. export builds one composite texture
 * first, then chooses the geometry by whether the state has a rotation property. The texture
 * stacks the banner base, the dye-tinted base layer and each pattern layer read from the block
 * entity. Its id pairs the base colour with a hash of the patterns, so banners of one colour with
 * different patterns get separate keys.
 */
package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Banner: standing banners get a pole, a crossbar and the flag; wall banners get the crossbar and the flag.
 * All boxes share the composite base+pattern texture and rotate about the block centre.
 */
public final class BannerExporter {
    private BannerExporter() {}

    public static void export(MeshBuilder mesh, BlockAndTintGetter world, BlockPos pos, BlockState state,
            AbstractBannerBlock block, double bx, double by, double bz) {
        TexKey tex = buildTexture(world, pos, block.getColor());
        // Only standing banners carry ROTATION; wall banners fall through to the facing branch.
        boolean standing = state.hasProperty(BannerBlock.ROTATION);
        if (standing) {
            // ROTATION runs 0 to 15 in steps of 22.5 degrees, offset by 180; for example, rotation
            // 4 gives 180 + 90 = 270.
            double yaw = 180.0 + state.getValue(BannerBlock.ROTATION) * 22.5;
            // pole, crossbar, flag
            BoxUv.emit(mesh, tex, bx,by,bz, 7.333333333333333, 0.0, 7.333333333333333, 8.666666666666666, 28.0, 8.666666666666666, 44, 0, 2, 42, 2, 64, 64, yaw, 8, 8, 0);
            BoxUv.emit(mesh, tex, bx,by,bz, 1.333333333333334, 28.0, 7.333333333333333, 14.666666666666666, 29.333333333333332, 8.666666666666666,  0, 42, 20, 2, 2, 64, 64, yaw, 8, 8, 0);
            // Every box passes the same yaw and pivot (8, 8), so the pole, crossbar and flag turn
            // as one piece.
            BoxUv.emit(mesh, tex, bx,by,bz, 1.333333333333334, 2.6666666666666665, 6.666666666666667, 14.666666666666666, 29.333333333333332, 7.333333333333333,  0,  0, 20, 40, 1, 64, 64, yaw, 8, 8, 0);
        } else {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            double yaw = switch (facing) {
                // NORTH and any other value map to 0; for example, SOUTH gives a half turn of 180.
                case EAST -> 90; case SOUTH -> 180; case WEST -> 270; default -> 0; };
            // crossbar and flag against the wall
            BoxUv.emit(mesh, tex, bx,by,bz, 1.333333333333334, 12.333333333333332, 14.333333333333334, 14.666666666666666, 13.666666666666666, 15.666666666666666,  0, 42, 20, 2, 2, 64, 64, yaw, 8, 8, 0);
            // The flag's lower y is below zero, so it hangs past the bottom of the wall banner's
            // own cell.
            BoxUv.emit(mesh, tex, bx,by,bz, 1.333333333333334, -12.999999999999998, 13.666666666666668, 14.666666666666666, 13.666666666666666, 14.333333333333334,  0,  0, 20, 40, 1, 64, 64, yaw, 8, 8, 0);
        }
    }

    /** Prefers the banner base texture in the banner folder, falling back to the older location. */
    private static Identifier bannerBaseTexture() {
        Identifier primary = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/banner/banner_base.png");
        // The first path is used only when the resource manager finds it; otherwise the older path
        // is returned without checking that it exists.
        if (Minecraft.getInstance().getResourceManager().getResource(primary).isPresent()) return primary;
        return Identifier.fromNamespaceAndPath("minecraft", "textures/entity/banner_base.png");
    }

    /** Composite of the untinted banner base, the dye-tinted base layer and every pattern layer tinted by its dye. */
    private static TexKey buildTexture(BlockAndTintGetter world, BlockPos pos, DyeColor baseColor) {
        List<TexKey.CompositeLayer> layers = new ArrayList<>();
        layers.add(new TexKey.CompositeLayer(bannerBaseTexture(), 0xFFFFFFFF));
        // Masking with 0xFFFFFF keeps only the RGB bytes of the dye colour and drops its alpha
        // byte.
        layers.add(new TexKey.CompositeLayer(
                Identifier.fromNamespaceAndPath("minecraft", "textures/entity/banner/base.png"),
                baseColor.getTextureDiffuseColor() & 0xFFFFFF));
        StringBuilder hashSource = new StringBuilder();
        // Without a banner block entity, no pattern layers are added and the id stays just the
        // colour name.
        if (world.getBlockEntity(pos) instanceof BannerBlockEntity be) {
            for (BannerPatternLayers.Layer layer : be.getPatterns().layers()) {
                Identifier asset = layer.pattern().value().assetId();
                // Each pattern's texture path comes from its asset id; for example, namespace
                // minecraft and path stripe give textures/entity/banner/stripe.png in minecraft.
                layers.add(new TexKey.CompositeLayer(
                        Identifier.fromNamespaceAndPath(asset.getNamespace(), "textures/entity/banner/" + asset.getPath() + ".png"),
                        layer.color().getTextureDiffuseColor() & 0xFFFFFF));
                // Every layer's asset and dye name go into the hash text, so the same patterns in
                // other colours or another order give other text.
                hashSource.append(asset).append('#').append(layer.color().getName()).append(';');
            }
        }
        String id = "banner_" + baseColor.getName();
        // For example, a red banner without patterns keeps the id banner_red; with patterns, the
        // hex of the text's hashCode is appended.
        if (hashSource.length() > 0) id += "_" + Integer.toHexString(hashSource.toString().hashCode());
        return TexKey.composite(TexKey.sanitize(id), layers);
    }
}
