// Stand-in for the game's own commands: /setblock, /fill, /summon and /tp, run on the world and answered in chat.
package net.minecraft.commands;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each command is parsed by splitting on spaces, so relative (~) coordinates, selectors,
 * permissions and the game's syntax errors are absent: a bad number, block or entity throws
 * IllegalArgumentException. /tp moves only the client's player; /fill counts every position, even
 * unchanged ones, and has no volume limit; /setblock reports a change even when the block was
 * already there; /summon reads only an item frame's Facing and Item from its data and otherwise
 * makes a bare entity.
 */
public final class Commands {
    private final Minecraft mc;
    private final ServerLevel world;

    public Commands(Minecraft mc, ServerLevel world) {
        this.mc = mc;
        this.world = world;
    }

    /** Runs the command line (without its slash) and returns its chat line; a bad line is an IllegalArgumentException. */
    public String perform(String line) {
        String[] a = line.split(" ");
        switch (a[0]) {
            case "setblock" -> {
                String[] p = line.split(" ", 5);
                BlockPos pos = new BlockPos(i(p[1]), i(p[2]), i(p[3]));
                place(pos, p[4]);
                return "Changed the block at " + pos.toShortString();
            }
            case "fill" -> {
                String[] p = line.split(" ", 8);
                BlockPos from = new BlockPos(i(p[1]), i(p[2]), i(p[3])), to = new BlockPos(i(p[4]), i(p[5]), i(p[6]));
                int n = 0;
                for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
                    place(pos, p[7]);
                    n++;
                }
                return "Successfully filled " + n + " block(s)";
            }
            case "summon" -> {
                String[] p = line.split(" ", 6);
                EntityType type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(p[1]));
                if (type == null) throw new IllegalArgumentException("Unknown entity: " + p[1]);
                double x = d(p[2]), y = d(p[3]), z = d(p[4]);
                CompoundTag tag = p.length > 5 ? TagParser.parseCompound(p[5]) : new CompoundTag();
                Entity e = type == EntityType.ITEM_FRAME
                        ? new ItemFrame(x, y, z, Direction.values()[tag.getIntOr("Facing", 3) % 6], ItemStack.parse(tag.getCompoundOrEmpty("Item")))
                        : new Entity(type, x, y, z);
                // a framed map with no data yet is drawn where the player stands, as if they had made it there
                if (e instanceof ItemFrame frame && frame.getFramedMapId(frame.getItem()) != null) {
                    world.makeMap(frame.getFramedMapId(frame.getItem()), mc.player.getX(), mc.player.getZ());
                }
                world.addFreshEntity(e);
                return "Summoned new " + type;
            }
            case "tp" -> {
                double x = d(a[1]), y = d(a[2]), z = d(a[3]);
                mc.player.setPos(x, y, z);
                BlockPos at = mc.player.blockPosition();
                mc.level.getChunkSource().updateViewCenter(at.getX() >> 4, at.getZ() >> 4);
                return String.format(Locale.ROOT, "Teleported Player to %.1f, %.1f, %.1f", x, y, z);
            }
            default -> throw new IllegalArgumentException("Unknown or incomplete command: " + a[0]);
        }
    }

    /** Places a block given as minecraft:name[key=value,...]{snbt} with its block entity's data. */
    private void place(BlockPos pos, String spec) {
        int end = spec.length();
        for (char c : new char[]{'[', '{'}) if (spec.indexOf(c) >= 0) end = Math.min(end, spec.indexOf(c));
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(spec.substring(0, end)));
        if (block == null) throw new IllegalArgumentException("Unknown block type '" + spec.substring(0, end) + "'");
        BlockState state = block.defaultBlockState();
        String rest = spec.substring(end);
        if (rest.startsWith("[")) {
            int close = rest.indexOf(']');
            for (String kv : rest.substring(1, close).split(",")) {
                if (kv.isBlank()) continue;
                String[] p = kv.split("=", 2);
                state = state.setValue(p[0].trim(), p.length > 1 ? p[1].trim() : "");
            }
            rest = rest.substring(close + 1);
        }
        world.getChunkAt(pos).setBlockState(pos, state);
        BlockEntity be = world.getChunkAt(pos).getBlockEntity(pos);
        if (!rest.isBlank() && be != null) be.loadAdditional(TagParser.parseCompound(rest));
    }

    private static int i(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid integer '" + s + "'");
        }
    }

    private static double d(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number '" + s + "'");
        }
    }
}
