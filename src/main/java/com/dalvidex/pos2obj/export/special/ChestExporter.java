package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.TrappedChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Chest: the entity-model base, lid and latch, turned by the chest's facing. A double chest's half runs its boxes to
 * the seam side (+X for LEFT, -X for RIGHT before turning) and carries that half of the latch, on its half texture.
 */
public final class ChestExporter {
    private ChestExporter() {}

    public static void export(MeshBuilder mesh, BlockState state, double bx, double by, double bz) {
        Block block = state.getBlock();
        String kind = block instanceof EnderChestBlock ? "ender" : block instanceof TrappedChestBlock ? "trapped" : "normal";
        ChestType type = state.hasProperty(ChestBlock.TYPE) ? state.getValue(ChestBlock.TYPE) : ChestType.SINGLE;
        String half = type == ChestType.LEFT ? "_left" : type == ChestType.RIGHT ? "_right" : "";
        TexKey tex = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/chest/" + kind + half + ".png"));
        double yaw = switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case EAST -> 90; case SOUTH -> 180; case WEST -> 270; default -> 0; };

        double x0 = type == ChestType.RIGHT ? 0 : 1, x1 = type == ChestType.LEFT ? 16 : 15;
        double latch0 = type == ChestType.LEFT ? 15 : type == ChestType.RIGHT ? 0 : 7;
        double latch1 = latch0 + (type == ChestType.SINGLE ? 2 : 1);
        BoxUv.emit(mesh, tex, bx,by,bz, x0, 0, 1,  x1, 10, 15,  0, 19, 64, 64, yaw, 8, 8, 0); // base
        BoxUv.emit(mesh, tex, bx,by,bz, x0, 9, 1,  x1, 14, 15,  0,  0, 64, 64, yaw, 8, 8, 0); // lid
        BoxUv.emit(mesh, tex, bx,by,bz, latch0, 7, 0,  latch1, 11, 1,  0, 0, 64, 64, yaw, 8, 8, 0); // latch, on the front (-Z)
    }
}
