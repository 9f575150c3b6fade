/*
 * Builds a fluid block as an axis-aligned box of quads, all using the model's still sprite with an
 * optional tint. The top is drawn at the fluid's height only when the same fluid is not directly
 * above, and in that case the sides rise to full height. Bottom and side faces are culled against
 * same-fluid neighbours and solid-render blocks inside the selection, but faces toward positions
 * outside the selection are always drawn. Vertices are unit-cube offsets added to bx, by, bz.
 */
package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Fluid as a box per block: top at {@code fluid.getHeight()} unless the same fluid is above,
 * bottom/side faces only where the neighbor is not the same fluid and not a solid block.
 * Only the still texture is used.
 */
public final class FluidExporter {
    private FluidExporter() {}

    public static void export(MeshBuilder mesh, BlockAndTintGetter world, BlockPos pos, FluidState fluid,
                              BlockPos min, BlockPos max, double bx, double by, double bz) {
        FluidModel model = Minecraft.getInstance().getModelManager().getFluidStateModelSet().get(fluid);
        // Returns without output when the fluid has no model or no still material.
        if (model == null || model.stillMaterial() == null) return;
        TextureAtlasSprite stillSprite = model.stillMaterial().sprite();
        if (stillSprite == null) return;
        BlockTintSource tintSource = model.tintSource();

        // Masking keeps only RGB. A tint of 0xFFFFFFFF becomes 0xFFFFFF, which the next line turns
        // into -1 (untinted). A tint of 0xFF3F76E4 stays as 0x3F76E4.
        int color = tintSource == null ? -1 : tintSource.colorInWorld(world.getBlockState(pos), world, pos) & 0xFFFFFF;
        if (color == 0xFFFFFF || color == -1) color = -1; // treat plain as untinted
        TexKey stillTex = TexKey.sprite(stillSprite, color);

        // Full height when the same fluid continues above.
        boolean sameAbove = sameFluid(world, pos.above(), fluid);
        // h is a fraction of a block. Forcing it to 1 under the same fluid keeps stacked fluid
        // sides continuous with no gap.
        float h = sameAbove ? 1f : fluid.getHeight(world, pos);

        // Top.
        if (!sameAbove) {
            // The UVs map each corner to a sprite corner, so the whole still texture spans the
            // top.
            addQuad(mesh, stillTex, bx, by, bz, new float[][]{{0, h, 1}, {1, h, 1}, {1, h, 0}, {0, h, 0}},
                    new float[][]{{0, 1}, {1, 1}, {1, 0}, {0, 0}}, new float[]{0, 1, 0});
        }
        // Bottom.
        if (shouldDraw(world, pos, Direction.DOWN, fluid, min, max)) {
            addQuad(mesh, stillTex, bx, by, bz, new float[][]{{1, 0, 1}, {0, 0, 1}, {0, 0, 0}, {1, 0, 0}},
                    new float[][]{{1, 1}, {0, 1}, {0, 0}, {1, 0}}, new float[]{0, -1, 0});
        }
        // Sides: v runs from 1 at the bottom to 1 - h at the top.
        float nv = 1f - h;
        // For example, h = 0.5 gives nv = 0.5, so each side samples only the v range from 0.5 to 1
        // rather than squashing the full texture.
        if (shouldDraw(world, pos, Direction.NORTH, fluid, min, max)) {
            addQuad(mesh, stillTex, bx, by, bz, new float[][]{{1, 0, 0}, {0, 0, 0}, {0, h, 0}, {1, h, 0}},
                    new float[][]{{0, 1}, {1, 1}, {1, nv}, {0, nv}}, new float[]{0, 0, -1});
        }
        if (shouldDraw(world, pos, Direction.SOUTH, fluid, min, max)) {
            addQuad(mesh, stillTex, bx, by, bz, new float[][]{{0, 0, 1}, {1, 0, 1}, {1, h, 1}, {0, h, 1}},
                    new float[][]{{0, 1}, {1, 1}, {1, nv}, {0, nv}}, new float[]{0, 0, 1});
        }
        if (shouldDraw(world, pos, Direction.WEST, fluid, min, max)) {
            addQuad(mesh, stillTex, bx, by, bz, new float[][]{{0, 0, 0}, {0, 0, 1}, {0, h, 1}, {0, h, 0}},
                    new float[][]{{0, 1}, {1, 1}, {1, nv}, {0, nv}}, new float[]{-1, 0, 0});
        }
        if (shouldDraw(world, pos, Direction.EAST, fluid, min, max)) {
            addQuad(mesh, stillTex, bx, by, bz, new float[][]{{1, 0, 1}, {1, 0, 0}, {1, h, 0}, {1, h, 1}},
                    new float[][]{{0, 1}, {1, 1}, {1, nv}, {0, nv}}, new float[]{1, 0, 0});
        }
    }

    /**
     * Compares fluid types with isSame rather than whole states, so differing levels of the same
     * fluid still count as the same.
     */
    private static boolean sameFluid(BlockAndTintGetter world, BlockPos pos, FluidState self) {
        return world.getFluidState(pos).getType().isSame(self.getType());
    }

    private static boolean shouldDraw(BlockAndTintGetter world, BlockPos pos, Direction dir,
                                      FluidState self, BlockPos min, BlockPos max) {
        // The bounds check is inclusive on both ends, matching a selection where min and max are
        // both occupied blocks.
        BlockPos n = pos.relative(dir);
        // Neighbors outside the selection always get a boundary face.
        if (n.getX() >= min.getX() && n.getX() <= max.getX()
                && n.getY() >= min.getY() && n.getY() <= max.getY()
                && n.getZ() >= min.getZ() && n.getZ() <= max.getZ()) {
            // A same-fluid neighbour hides the face. Otherwise the face is kept unless the
            // neighbour's state reports isSolidRender.
            if (sameFluid(world, n, self)) return false;
            BlockState ns = world.getBlockState(n);
            return !ns.isSolidRender();
        }
        return true;
    }

    private static void addQuad(MeshBuilder mesh, TexKey tex, double bx, double by, double bz,
                                float[][] local, float[][] uv, float[] normal) {
        // The offsets are added in double precision and then narrowed to float for the mesh.
        float[][] p = new float[4][3];
        for (int i = 0; i < 4; i++) {
            p[i][0] = (float) (bx + local[i][0]);
            p[i][1] = (float) (by + local[i][1]);
            p[i][2] = (float) (bz + local[i][2]);
        }
        mesh.addQuad(tex, p, uv, normal);
    }
}
