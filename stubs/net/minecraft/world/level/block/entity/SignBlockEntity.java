// Stand-in for the game's SignBlockEntity: {front_text:{messages:[4 lines],color:"black"},back_text:{...}}.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText front = read(new CompoundTag());
    private SignText back = read(new CompoundTag());

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(Identifier.fromNamespaceAndPath("minecraft",
                state.getBlock() instanceof CeilingHangingSignBlock || state.getBlock() instanceof WallHangingSignBlock
                        ? "hanging_sign" : "sign"), pos, state);
    }

    public SignText getText(SignTextSlot slot) {
        return slot == SignTextSlot.FRONT ? front : back;
    }

    @Override public void loadAdditional(CompoundTag tag) {
        front = read(tag.getCompoundOrEmpty("front_text"));
        back = read(tag.getCompoundOrEmpty("back_text"));
    }

    @Override protected void saveAdditional(CompoundTag tag) {
        tag.put("front_text", write(front));
        tag.put("back_text", write(back));
    }

    /**
     * Unlike the game, this stub ignores has_glowing_text, filtered_messages and the sign's
     * is_waxed flag, and it takes each message as literal text where the game parses a text
     * component.
     */
    private static SignText read(CompoundTag tag) {
        ListTag lines = tag.getListOrEmpty("messages");
        List<Component> messages = new ArrayList<>();
        for (int i = 0; i < 4; i++) messages.add(Component.literal(lines.getStringOr(i, "")));
        return new SignText(messages, DyeColor.byName(tag.getStringOr("color", "black"), DyeColor.BLACK));
    }

    private static CompoundTag write(SignText text) {
        ListTag lines = new ListTag();
        text.getMessages(false).forEach(c -> lines.add(StringTag.valueOf(c.getString())));
        CompoundTag tag = new CompoundTag();
        tag.put("messages", lines);
        tag.putString("color", text.getColor().getName());
        return tag;
    }
}
