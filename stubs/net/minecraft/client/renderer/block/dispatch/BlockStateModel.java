// Stand-in for the game's BlockStateModel: the parts a block state draws; no stand-in model varies at random.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public record BlockStateModel(List<BlockStateModelPart> parts) {
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
        out.addAll(parts);
    }
}
