// Stand-in for the game's BlockStateModelPart: quads by the face that culls them; none are unculled here.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public record BlockStateModelPart(Map<Direction, List<BakedQuad>> faces) {
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? List.of() : faces.getOrDefault(side, List.of());
    }
}
