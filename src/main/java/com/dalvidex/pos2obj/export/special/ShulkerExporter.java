package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Shulker box: the two entity-model boxes (base + lid), oriented by the block's facing. */
public final class ShulkerExporter {
    private ShulkerExporter() {}

    public static void export(MeshBuilder mesh, BlockState state, ShulkerBoxBlock block, double bx, double by, double bz) {
        Direction up = state.getValue(ShulkerBoxBlock.FACING);
        DyeColor color = block.getColor();
        String tex = color == null ? "shulker" : "shulker_" + color.getName();
        TexKey key = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft",
                "textures/entity/shulker/" + tex + ".png"));

        // Base box then lid box, in pixels (16px = 1 block), with UV origins in the 64x64 entity texture.
        BoxUv.emit(mesh, key, bx, by, bz, 0, 0, 0, 16, 8, 16, 0, 28, 16, 8, 16, 64, 64, 0, 8, 8, 0, up);
        BoxUv.emit(mesh, key, bx, by, bz, 0, 4, 0, 16, 16, 16, 0, 0, 16, 12, 16, 64, 64, 0, 8, 8, 0, up);
    }
}
