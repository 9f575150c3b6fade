/*
 * Emits the head or foot half of a bed as five textured quads plus two leg boxes, all turned by a
 * yaw taken from the facing. export picks a quad table and its matching normal table by the PART
 * value. It splits each quad row into position and texture coordinates for BoxUv.rotatedQuad, then
 * adds the half's legs with BoxUv.emit.
 */
package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Bed: the head or foot half's mattress quads plus its two leg boxes, textured with the per-colour bed texture.
 */
public final class BedExporter {
    private BedExporter() {}

    // bed_head quads: {x, y, z, texU, texV}
    private static final double[][][] HEAD_QUADS = {
        {{0,9,16,22,22},{16,9,16,6,22},{16,9,0,6,6},{0,9,0,22,6}},          // top
        {{0,3,0,44,6},{16,3,0,28,6},{16,3,16,28,22},{0,3,16,44,22}},        // bottom
        {{16,3,0,6,0},{0,3,0,22,0},{0,9,0,22,6},{16,9,0,6,6}},              // north
        {{0,3,0,0,6},{0,3,16,0,22},{0,9,16,6,22},{0,9,0,6,6}},              // west
        {{16,3,16,28,22},{16,3,0,28,6},{16,9,0,22,6},{16,9,16,22,22}},      // east
    };
    /**
     * Parallel to HEAD_QUADS: the normal at index i belongs to quad i, so a quad added there needs
     * a normal at the same index, or the loop runs out of bounds.
     */
    private static final float[][] HEAD_NORMALS = {
        {0,1,0},{0,-1,0},{0,0,-1},{-1,0,0},{1,0,0}
    };

    // bed_foot quads
    private static final double[][][] FOOT_QUADS = {
        {{0,9,16,22,44},{16,9,16,6,44},{16,9,0,6,28},{0,9,0,22,28}},        // top
        {{0,3,0,44,28},{16,3,0,28,28},{16,3,16,28,44},{0,3,16,44,44}},      // bottom
        {{16,9,16,38,28},{0,9,16,22,28},{0,3,16,22,22},{16,3,16,38,22}},    // south
        {{0,3,0,0,28},{0,3,16,0,44},{0,9,16,6,44},{0,9,0,6,28}},            // west
        {{16,3,16,28,44},{16,3,0,28,28},{16,9,0,22,28},{16,9,16,22,44}},    // east
    };
    /**
     * Same layout as the head's normals, but the third face points south (+z) to match FOOT_QUADS.
     */
    private static final float[][] FOOT_NORMALS = {
        {0,1,0},{0,-1,0},{0,0,1},{-1,0,0},{1,0,0}
    };

    public static void export(MeshBuilder mesh, BlockState state, BedBlock bed, double bx, double by, double bz) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double yaw = switch (facing) {
            // For example, EAST gives 90; NORTH and any other value give 0.
            case EAST -> 90; case SOUTH -> 180; case WEST -> 270; default -> 0; };
        boolean head = state.getValue(BedBlock.PART) == BedPart.HEAD;
        TexKey tex = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft",
                "textures/entity/bed/" + bed.getColor().getName() + ".png"));
        double[][][] quads = head ? HEAD_QUADS : FOOT_QUADS;
        // Both tables come from the same half, so their indexes line up.
        float[][] normals = head ? HEAD_NORMALS : FOOT_NORMALS;
        for (int i = 0; i < quads.length; i++) {
            double[][] q = quads[i];
            double[][] pos = new double[4][3];
            double[][] uv = new double[4][2];
            // Each row is {x, y, z, texU, texV}: the first three values go to pos and the last two
            // to uv.
            for (int v = 0; v < 4; v++) { pos[v][0] = q[v][0]; pos[v][1] = q[v][1]; pos[v][2] = q[v][2]; uv[v][0] = q[v][3]; uv[v][1] = q[v][4]; }
            // Quads use the same yaw and pivot (8, 8) as the leg boxes, so the faces and legs stay
            // aligned.
            BoxUv.rotatedQuad(mesh, tex, bx,by,bz, pos, uv, 64, 64, yaw, 8, 8, normals[i]);
        }
        if (head) {
            // Head legs sit along z 0 to 3 and foot legs along z 13 to 16; each leg reads its own
            // texture strip at u 50, with v stepping by 6 (0, 6, 12, 18).
            BoxUv.emit(mesh, tex, bx,by,bz,  0,0, 0,  3,3, 3, 50, 0, 64, 64, yaw, 8, 8, 0);
            BoxUv.emit(mesh, tex, bx,by,bz, 13,0, 0, 16,3, 3, 50, 6, 64, 64, yaw, 8, 8, 0);
        } else {
            BoxUv.emit(mesh, tex, bx,by,bz,  0,0,13,  3,3,16, 50,12, 64, 64, yaw, 8, 8, 0);
            BoxUv.emit(mesh, tex, bx,by,bz, 13,0,13, 16,3,16, 50,18, 64, 64, yaw, 8, 8, 0);
        }
    }
}
