// Stand-in for the game's Blocks: the blocks of the stand-in world, registered by name.
package net.minecraft.world.level.block;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private Blocks() {}

    /**
     * Only AIR is a field here, so the other blocks are looked up in the registry by name, unlike
     * the game's Blocks, which has one field per block.
     */
    public static final Block AIR = register("air", new Block(RenderShape.INVISIBLE, false));

    static {
        for (String name : new String[]{"stone", "dirt", "grass_block", "oak_planks"}) register(name, new Block(RenderShape.MODEL, true));
        register("glass", new Block(RenderShape.MODEL, false) {
            @Override public boolean skipRendering(BlockState state, BlockState neighbor, Direction direction) {
                return neighbor.getBlock() == this;
            }
        });
        register("oak_leaves", new Block(RenderShape.MODEL, false));
        register("barrier", new Block(RenderShape.INVISIBLE, false));
        register("water", liquid(Fluid.WATER));
        register("lava", liquid(Fluid.LAVA));
        register("chest", new ChestBlock());
        register("trapped_chest", new TrappedChestBlock());
        register("ender_chest", new EnderChestBlock());
        register("oak_sign", new StandingSignBlock(WoodType.OAK));
        register("oak_wall_sign", new WallSignBlock(WoodType.OAK));
        register("oak_hanging_sign", new CeilingHangingSignBlock(WoodType.OAK));
        register("oak_wall_hanging_sign", new WallHangingSignBlock(WoodType.OAK));
        register("shulker_box", new ShulkerBoxBlock(null));
        for (DyeColor c : DyeColor.values()) {
            register(c.getName() + "_bed", new BedBlock(c));
            register(c.getName() + "_shulker_box", new ShulkerBoxBlock(c));
            register(c.getName() + "_banner", new BannerBlock(c));
            register(c.getName() + "_wall_banner", new AbstractBannerBlock(c, BlockStateProperties.HORIZONTAL_FACING));
        }
        for (SkullBlock.Types type : SkullBlock.Types.values()) {
            String name = type.name().toLowerCase(Locale.ROOT);
            boolean skull = name.endsWith("skeleton");
            register(name + (skull ? "_skull" : "_head"), new SkullBlock(type));
            register(name + (skull ? "_wall_skull" : "_wall_head"), new AbstractSkullBlock(type, BlockStateProperties.HORIZONTAL_FACING));
        }
        register("decorated_pot", new DecoratedPotBlock());
        register("bell", new BellBlock());
        register("conduit", new ConduitBlock());
        register("enchanting_table", new Block(RenderShape.MODEL, false) {
            @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new BlockEntity(Identifier.fromNamespaceAndPath("minecraft", "enchanting_table"), pos, state);
            }
        });
    }

    /** Touching this class registers the blocks. */
    public static void bootstrap() {}

    /** The block's colour on a map, an index into MapColor's list; NONE lets the map show what lies under it. */
    public static int mapColor(Block block) {
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return switch (name) {
            case "air", "glass", "barrier" -> MapColor.NONE;
            case "grass_block" -> MapColor.GRASS;
            // A decorated pot and an enchanting table map as dirt here; the game gives them
            // terracotta red and red.
            case "dirt", "decorated_pot", "enchanting_table" -> MapColor.DIRT;
            case "stone", "ender_chest" -> MapColor.STONE;
            case "oak_leaves" -> MapColor.PLANT;
            case "water" -> MapColor.WATER;
            case "lava" -> MapColor.FIRE;
            // The game's bell maps as gold and its conduit as diamond.
            case "bell" -> MapColor.SAND;
            case "conduit" -> MapColor.CLAY;
            // Every bed and shulker box maps as wool here, where the game colours a bed's foot by
            // its dye, a dyed shulker box by its dye and an undyed one purple.
            default -> name.endsWith("_head") || name.endsWith("_skull") ? MapColor.NONE
                    : name.endsWith("_bed") || name.endsWith("shulker_box") ? MapColor.WOOL : MapColor.WOOD;
        };
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", name), block);
    }

    /** Level 0 is a source; 1 to 7 flow away from it, each a ninth lower; 8 and up fall, full. */
    private static Block liquid(Fluid fluid) {
        return new Block(RenderShape.INVISIBLE, false, BlockStateProperties.LEVEL) {
            @Override public FluidState getFluidState(BlockState state) {
                int level = state.getValue(BlockStateProperties.LEVEL);
                return new FluidState(fluid, level == 0 || level >= 8 ? 8 : 8 - level);
            }
        };
    }
}
