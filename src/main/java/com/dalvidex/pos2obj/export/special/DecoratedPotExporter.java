/*
 * Exports a decorated pot by emitting a shared OBJ template and choosing a texture for each
 * template face as it is emitted. It loads the template first and returns false with a warning if
 * that fails. It then derives a yaw from the block's horizontal facing and reads the pot's four
 * decorations from its block entity. It resolves one texture per side, and the emit callback picks
 * among them by material name and face normal.
 */
package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.ObjTemplate;
import com.dalvidex.pos2obj.export.TexKey;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotPattern;
import net.minecraft.world.level.block.entity.PotDecorations;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Decorated pot: template model with per-face sherd textures (front/back/left/right). */
public final class DecoratedPotExporter {
    private DecoratedPotExporter() {}

    public static boolean export(MeshBuilder mesh, BlockAndTintGetter world, BlockPos pos, BlockState state,
                                 double bx, double by, double bz, List<String> warnings) {
        ObjTemplate template;
        try {
            template = ObjTemplate.get("decorated_pot.obj");
        } catch (IOException e) {
            warnings.add("decorated pot template failed: " + e.getMessage());
            return false;
        }

        // States without HORIZONTAL_FACING fall back to NORTH, which maps to yaw 0 below.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        // Yaw is in degrees and is passed straight to the template emit. For example, a pot facing
        // WEST gets 270.
        double yaw = switch (facing) {
            case EAST -> 90.0;
            case SOUTH -> 180.0;
            case WEST -> 270.0;
            default -> 0.0;
        };

        // Without a pot block entity at pos, PotDecorations.EMPTY is used, and every side still
        // goes through sherdTexture.
        PotDecorations sherds = world.getBlockEntity(pos) instanceof DecoratedPotBlockEntity be
                ? be.getDecorations() : PotDecorations.EMPTY;

        TexKey base = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft",
                "textures/entity/decorated_pot/decorated_pot_base.png"));
        TexKey front = sherdTexture(sherds.front());
        TexKey back = sherdTexture(sherds.back());
        TexKey left = sherdTexture(sherds.left());
        TexKey right = sherdTexture(sherds.right());

        // Faces whose material lacks "decorated_pot_side" get the base texture. Side faces are
        // sorted by their dominant horizontal normal axis, and ties go to x. For example, normal
        // (0.3, 0, -0.9) is z-dominant and negative, so it gets front, while (1, 0, 0) gets left.
        template.emit(mesh, null, (material, normal) -> {
            if (!material.contains("decorated_pot_side")) return base;
            if (Math.abs(normal[0]) >= Math.abs(normal[2])) {
                return normal[0] > 0 ? left : right;
            }
            return normal[2] > 0 ? back : front;
        }, bx, by, bz, yaw);
        return true;
    }

    /**
     * Keeps the plain "decorated_pot_side" path when the slot is empty or the item has no
     * PROVIDES_POTTERY_PATTERN component. Otherwise it uses the path of the pattern's asset id.
     */
    private static TexKey sherdTexture(Optional<ItemStackTemplate> sherd) {
        String path = "decorated_pot_side";
        if (sherd.isPresent()) {
            Holder<DecoratedPotPattern> pattern = sherd.get().get(DataComponents.PROVIDES_POTTERY_PATTERN);
            if (pattern != null) path = pattern.value().assetId().getPath();
        }
        return patternTexture(path);
    }

    /**
     * The namespace is always "minecraft", so only the path of a pattern asset id affects the
     * result.
     */
    private static TexKey patternTexture(String path) {
        return TexKey.resource(Identifier.fromNamespaceAndPath("minecraft",
                "textures/entity/decorated_pot/" + path + ".png"));
    }
}
