// Stand-in for the game's SignText: the four lines on one side of a sign, and their dye.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public final class SignText {
    private final List<Component> messages;
    private final DyeColor color;

    public SignText(List<Component> messages, DyeColor color) {
        this.messages = messages;
        this.color = color;
    }

    public List<Component> getMessages(boolean filtered) { return messages; }

    public DyeColor getColor() { return color; }
}
