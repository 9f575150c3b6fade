// Stand-in for the game's block state models: a block drawn from its model is a full cube on the sprite block/<name>,
// each face culled by its own direction; grass_block has a tinted top and a tinted overlay over its sides; leaves are tinted.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class BlockStateModelSet {
    /** Per direction, the corners of its face as x, y, z each 0 or 1, counter-clockwise from outside, from the top left. */
    private static final String[] CORNERS = {"001 000 100 101", "010 011 111 110", "110 100 000 010",
            "011 001 101 111", "010 000 001 011", "111 101 100 110"};

    private final TextureAtlas atlas;
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    BlockStateModelSet(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, s -> new BlockStateModel(
                s.getRenderShape() == RenderShape.MODEL ? List.of(cube(s.getBlock().toString())) : List.of()));
    }

    private BlockStateModelPart cube(String id) {
        String name = Identifier.parse(id).getPath();
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            List<BakedQuad> quads = new ArrayList<>();
            if (!name.equals("grass_block")) {
                quads.add(quad(d, name, name.equals("oak_leaves") ? 0 : -1));
            } else if (d.getAxis() == Direction.Axis.Y) {
                quads.add(d == Direction.UP ? quad(d, "grass_block_top", 0) : quad(d, "dirt", -1));
            } else {
                quads.add(quad(d, "grass_block_side", -1));
                quads.add(quad(d, "grass_block_side_overlay", 0));
            }
            faces.put(d, quads);
        }
        return new BlockStateModelPart(faces);
    }

    private BakedQuad quad(Direction d, String sprite, int tintIndex) {
        TextureAtlasSprite s = atlas.getSprite(Identifier.fromNamespaceAndPath("minecraft", "block/" + sprite));
        String[] corners = CORNERS[d.ordinal()].split(" ");
        Vector3fc[] pos = new Vector3fc[4];
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            String c = corners[i];
            pos[i] = new Vector3f(c.charAt(0) - '0', c.charAt(1) - '0', c.charAt(2) - '0');
            uv[i] = UVPair.pack(i < 2 ? s.getU0() : s.getU1(), i == 0 || i == 3 ? s.getV0() : s.getV1());
        }
        return new BakedQuad(pos, uv, d, new BakedQuad.MaterialInfo(s, tintIndex));
    }
}
