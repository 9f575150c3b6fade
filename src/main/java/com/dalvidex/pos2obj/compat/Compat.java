/*
 * Gives static one-call helpers for the Minecraft client calls the rest of the code uses: baked
 * quad corners and material, block-state model parts, world tint colour, chunk coordinates and
 * keys, and image pixels. It holds no state. Each method passes its arguments straight to the game
 * API and returns its result, so callers depend only on these signatures.
 */
package com.dalvidex.pos2obj.compat;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;

/**
 * Shims around version-specific Minecraft APIs. Code that touches any of these goes
 * through here.
 */
public final class Compat {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private Compat() {
    }

    // --- BakedQuad ---

    /** Reads each corner's position and unpacked texture UV. */
    public static void readQuad(BakedQuad q, float[][] pos, float[][] uv) {
        // The caller must pass pos with four rows of at least three floats and uv with four rows
        // of at least two. Both are filled in place for corners 0 to 3.
        for (int i = 0; i < 4; i++) {
            Vector3fc p = q.position(i);
            pos[i][0] = p.x();
            pos[i][1] = p.y();
            pos[i][2] = p.z();
            // Each corner's UV is stored as one long, which UVPair splits into separate u and v
            // floats.
            long packed = q.packedUV(i);
            uv[i][0] = UVPair.unpackU(packed);
            uv[i][1] = UVPair.unpackV(packed);
        }
    }

    public static TextureAtlasSprite sprite(BakedQuad q) {
        return q.materialInfo().sprite();
    }

    /** -1 means the quad has no tint. */
    public static int tintIndex(BakedQuad q) {
        return q.materialInfo().tintIndex();
    }

    // --- model extraction ---

    public static BlockStateModel blockModel(Minecraft mc, BlockState state) {
        return mc.getModelManager().getBlockStateModelSet().get(state);
    }

    public static List<BlockStateModelPart> collectParts(BlockStateModel model, RandomSource rng) {
        List<BlockStateModelPart> out = new ArrayList<>();
        // collectParts appends to the list it is given, so a fresh list per call keeps parts from
        // different models apart.
        model.collectParts(rng, out);
        return out;
    }

    // --- tint color sampled at the world position ---

    public static int blockTint(BlockColors colors, BlockState state, BlockAndTintGetter level,
                                BlockPos pos, int tintIndex) {
        BlockTintSource tint = colors.getTintSource(state, tintIndex);
        // With no tint source for this index, the result is opaque white with every channel at
        // 0xFF.
        return tint == null ? 0xFFFFFFFF : tint.colorInWorld(state, level, pos);
    }

    // --- ChunkPos ---

    public static int chunkX(ChunkPos p) {
        return p.x();
    }

    public static int chunkZ(ChunkPos p) {
        return p.z();
    }

    public static long chunkKey(ChunkPos p) {
        // This builds the key from the same x and z as the int overload, so both overloads give
        // one key per chunk.
        return chunkKey(chunkX(p), chunkZ(p));
    }

    public static long chunkKey(int x, int z) {
        return ChunkPos.pack(x, z);
    }

    // --- NativeImage pixel access ---

    public static void setPixel(NativeImage img, int x, int y, int argb) {
        img.setPixel(x, y, argb);
    }

    public static int getPixel(NativeImage img, int x, int y) {
        return img.getPixel(x, y);
    }
}
