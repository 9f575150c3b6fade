// Stand-in for the game's ClientLevel: the world as the client sees it, its loaded chunks only.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;

public final class ClientLevel extends Level implements BlockAndTintGetter {
    private static final Identifier PLAINS = Identifier.fromNamespaceAndPath("minecraft", "plains");

    private final ServerLevel world;
    private final ClientChunkCache chunkSource;

    /** @param world the world the client receives its chunks from */
    public ClientLevel(ServerLevel world) {
        this.world = world;
        this.chunkSource = new ClientChunkCache(this, world);
    }

    public ClientChunkCache getChunkSource() { return chunkSource; }

    private LevelChunk chunkAt(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        LevelChunk c = chunkAt(pos);
        // An unloaded chunk reads as plain air in this stub, where the game's client gives void
        // air.
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }

    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk c = chunkAt(pos);
        return c == null ? null : c.getBlockEntity(pos);
    }

    /** Every biome of the stand-in world is plains. */
    @Override public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        // No biome blending here: the colour is the resolver's value for this column alone, where
        // the game averages it over nearby columns by its biome blend setting.
        return resolver.getColor(BuiltInRegistries.BIOME.getValue(PLAINS), pos.getX(), pos.getZ());
    }

    @Override public CardinalLighting cardinalLighting() { return CardinalLighting.FLAT; }

    @Override public LevelLightEngine getLightEngine() { return LevelLightEngine.FULL_BRIGHT; }

    /** The entities in loaded chunks whose box meets the given one. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return world.getAllEntities().stream()
                .filter(e -> e != except && chunkAt(e.blockPosition()) != null && e.getBoundingBox().intersects(box) && filter.test(e))
                .toList();
    }

    @Override public MapItemSavedData getMapData(MapId id) { return world.getMapData(id); }
}
