// Stand-in for the game's DecoratedPotBlockEntity: {sherds:[back,left,right,front item ids]}.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.state.BlockState;

public class DecoratedPotBlockEntity extends BlockEntity {
    private PotDecorations decorations = PotDecorations.EMPTY;

    public DecoratedPotBlockEntity(BlockPos pos, BlockState state) {
        super(Identifier.fromNamespaceAndPath("minecraft", "decorated_pot"), pos, state);
    }

    public PotDecorations getDecorations() { return decorations; }

    @Override public void loadAdditional(CompoundTag tag) {
        ListTag list = tag.getListOrEmpty("sherds");
        List<Optional<ItemStackTemplate>> sides = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Unlike the game, which counts a brick on a side as no sherd, this stub loads a saved
            // "minecraft:brick" as a present brick item.
            Identifier item = Identifier.tryParse(list.getStringOr(i, ""));
            sides.add(Optional.ofNullable(item).map(ItemStackTemplate::new));
        }
        decorations = new PotDecorations(sides.get(0), sides.get(1), sides.get(2), sides.get(3));
    }

    @Override protected void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Optional<ItemStackTemplate> side : List.of(decorations.back(), decorations.left(), decorations.right(), decorations.front())) {
            list.add(StringTag.valueOf(side.map(s -> s.item().toString()).orElse("minecraft:brick")));
        }
        tag.put("sherds", list);
    }
}
