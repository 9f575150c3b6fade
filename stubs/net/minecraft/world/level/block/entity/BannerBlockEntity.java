// Stand-in for the game's BannerBlockEntity: {patterns:[{pattern:"minecraft:stripe_top",color:"red"},...]}.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private BannerPatternLayers patterns = new BannerPatternLayers(List.of());

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(Identifier.fromNamespaceAndPath("minecraft", "banner"), pos, state);
    }

    public BannerPatternLayers getPatterns() { return patterns; }

    @Override public void loadAdditional(CompoundTag tag) {
        ListTag list = tag.getListOrEmpty("patterns");
        List<BannerPatternLayers.Layer> layers = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag layer = list.getCompoundOrEmpty(i);
            // A missing pattern falls back to minecraft:base and a missing or unknown colour to
            // white here; the game's codec has no such defaults.
            layers.add(new BannerPatternLayers.Layer(
                    Holder.direct(new BannerPattern(Identifier.parse(layer.getStringOr("pattern", "minecraft:base")))),
                    DyeColor.byName(layer.getStringOr("color", "white"), DyeColor.WHITE)));
        }
        patterns = new BannerPatternLayers(layers);
    }

    @Override protected void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BannerPatternLayers.Layer layer : patterns.layers()) {
            CompoundTag t = new CompoundTag();
            t.putString("pattern", layer.pattern().value().assetId().toString());
            t.putString("color", layer.color().getName());
            list.add(t);
        }
        // Written even when there are no layers, which the game's banner leaves out.
        tag.put("patterns", list);
    }
}
