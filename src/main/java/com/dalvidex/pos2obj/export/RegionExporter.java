/*
 * Turns the block box between two corners of the client world into a mesh and exports it. export
 * walks every position through a RegionSource and sends each non-air block down a fluid,
 * special-block, block-entity capture or baked-model path. It then flushes any baked faces, adds
 * captured entities, optionally welds the mesh, hands it to ObjWriter and writes a summary text
 * file. exportModelBlock culls model faces against neighbours and the selection edge, rescales
 * sprite UVs to 0..1 and merges quads through LayeredQuads. One RandomSource is reseeded from each
 * block's seed before its model parts are collected.
 */
package com.dalvidex.pos2obj.export;

import com.dalvidex.pos2obj.Pos2ObjConfig;
import com.dalvidex.pos2obj.compat.Compat;
import com.dalvidex.pos2obj.export.special.BannerExporter;
import com.dalvidex.pos2obj.export.special.BedExporter;
import com.dalvidex.pos2obj.export.special.BellExporter;
import com.dalvidex.pos2obj.export.special.BerCaptureExporter;
import com.dalvidex.pos2obj.export.special.ChestExporter;
import com.dalvidex.pos2obj.export.special.ConduitExporter;
import com.dalvidex.pos2obj.export.special.DecoratedPotExporter;
import com.dalvidex.pos2obj.export.special.EntityCaptureExporter;
import com.dalvidex.pos2obj.export.special.FluidExporter;
import com.dalvidex.pos2obj.export.special.ShulkerExporter;
import com.dalvidex.pos2obj.export.special.SignExporter;
import com.dalvidex.pos2obj.export.special.SkullExporter;
import com.dalvidex.pos2obj.world.RegionSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ConduitBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

public final class RegionExporter {
	/**
	 * The selection cap comes straight from the mod configuration; export itself does not check
	 * it.
	 */
	public static long maxVolume() {
		return Pos2ObjConfig.maxSelectionBlocks();
	}

	/**
	 * facesEmitted is counted after optional optimisation, and facesBeforeOptimize is counted
	 * before it. bakeStats and optStats are null when those steps did not run.
	 */
	public record Result(int blocksExported, int entitiesExported, int facesEmitted, Set<String> skippedTypes, int fetchedChunks, int cachedChunks, int missingChunks, List<String> warnings, Path outDir, BakeCollector.Stats bakeStats, MeshBuilder.OptStats optStats, int facesBeforeOptimize) {}

	/**
	 * Cached direction array. Loops over it start at index -1 to stand for the null side, which
	 * holds quads that are never culled.
	 */
	private static final Direction[] DIRECTIONS = Direction.values();

	public static Result export(Minecraft mc, ClientLevel world, BlockPos a, BlockPos b, ExportOptions opts) throws IOException {
		// Corners are normalised per axis, so they may be given in any order. For example,
		// a=(5,70,-3) and b=(2,64,0) give min (2,64,-3) and max (5,70,0), and a block at (3,65,-3)
		// is placed at local offset (1,1,0).
		BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
		BlockPos max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));

		MeshBuilder mesh = new MeshBuilder();
		// baker is null when baking is off; the tryAdd, flush and close calls below all test for
		// that.
		BakeCollector baker = opts.bake() ? new BakeCollector(opts.bakeUvSize(), opts.bakeMaxAtlas()) : null;
		BlockColors colors = mc.getBlockColors();
		RandomSource random = RandomSource.create();
		List<String> warnings = new ArrayList<>();
		Set<String> skippedTypes = new LinkedHashSet<>();
		int blocksExported = 0;
		RegionSource source = RegionSource.create(mc, world, min, max, warnings);

		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			BlockState state = source.getBlockState(pos);
			if (state.isAir()) continue;
			double bx = pos.getX() - min.getX(), by = pos.getY() - min.getY(), bz = pos.getZ() - min.getZ();
			boolean exported = false;
			FluidState fluid = state.getFluidState();
			// Fluids are exported independently of the block check that follows, so a block that
			// also holds fluid gets both meshes.
			if (!fluid.isEmpty()) {
				FluidExporter.export(mesh, source, pos, fluid, min, max, bx, by, bz);
				exported = true;
			}
			Block block = state.getBlock();
			// Block classes are tested in order and the first match wins. Branches using |= count
			// the block only if that exporter reports output.
			if (block instanceof AbstractSkullBlock skullBlock) {
				exported |= SkullExporter.export(mesh, source, pos, state, skullBlock, bx, by, bz, warnings);
			} else if (block instanceof ChestBlock || block instanceof EnderChestBlock) {
				ChestExporter.export(mesh, state, bx, by, bz);
				exported = true;
			} else if (block instanceof SignBlock signBlock) {
				// For signs, the baked model is added if it has quads, and SignExporter is told
				// whether it did.
				boolean model = hasModelGeometry(mc, state, random, pos);
				if (model) exported |= exportModelBlock(mesh, source, mc, colors, random, state, pos, min, max, bx, by, bz, opts.aggressiveCull(), baker);
				exported |= SignExporter.export(mesh, mc, source, pos, state, signBlock, bx, by, bz, warnings, model);
			} else if (block instanceof BedBlock bedBlock) {
				// Beds use BedExporter only when the baked model has no quads at all.
				if (hasModelGeometry(mc, state, random, pos)) {
					exported |= exportModelBlock(mesh, source, mc, colors, random, state, pos, min, max, bx, by, bz, opts.aggressiveCull(), baker);
				} else {
					BedExporter.export(mesh, state, bedBlock, bx, by, bz);
					exported = true;
				}
			} else if (block instanceof ShulkerBoxBlock shulkerBlock) {
				ShulkerExporter.export(mesh, state, shulkerBlock, bx, by, bz);
				exported = true;
			} else if (block instanceof AbstractBannerBlock bannerBlock) {
				BannerExporter.export(mesh, source, pos, state, bannerBlock, bx, by, bz);
				exported = true;
			} else if (block instanceof DecoratedPotBlock) {
				exported |= DecoratedPotExporter.export(mesh, source, pos, state, bx, by, bz, warnings);
			} else {
				// For all other blocks, a block-entity renderer capture is tried first. The bell
				// or conduit fallback runs only if that capture fails. The baked model is added
				// whenever the render shape is MODEL, whether or not the capture succeeded.
				boolean captured = false;
				BlockEntity blockEntity = source.getBlockEntity(pos);
				if (blockEntity != null) {
					captured = BerCaptureExporter.export(mesh, mc, pos, blockEntity, bx, by, bz, warnings);
					exported |= captured;
				}
				if (!captured) {
					if (block instanceof BellBlock) {
						BellExporter.export(mesh, bx, by, bz);
						exported = true;
					} else if (block instanceof ConduitBlock) {
						ConduitExporter.export(mesh, bx, by, bz);
						exported = true;
					}
				}
				if (state.getRenderShape() == RenderShape.MODEL) {
					exported |= exportModelBlock(mesh, source, mc, colors, random, state, pos, min, max, bx, by, bz, opts.aggressiveCull(), baker);
				}
			}
			// Positions that produced nothing are recorded by registry id. The set drops
			// duplicates and keeps first-seen order.
			if (exported) {
				blocksExported++;
			} else if (fluid.isEmpty()) {
				skippedTypes.add(BuiltInRegistries.BLOCK.getKey(block).toString());
			}
		}
		BakeCollector.Stats bakeStats = null;
		// Flushes only when the baker received faces; otherwise bakeStats stays null and the info
		// file omits the bake line.
		if (baker != null && !baker.isEmpty()) bakeStats = baker.flush(mesh, warnings);
		int entitiesExported = EntityCaptureExporter.export(mesh, mc, world, min, max, warnings);

		MeshBuilder.OptStats optStats = null;
		// The count is taken before optimize so the info file can show a before-and-after figure.
		int facesBeforeOptimize = mesh.faceCount();
		if (opts.weldVertices()) optStats = mesh.optimize();

		Path outDir = mc.gameDirectory.toPath().resolve("pos2obj").resolve(opts.name());
		// The baker is closed even if writing fails. writeInfo and the result are reached only
		// after a successful write.
		try {
			ObjWriter.write(mc, outDir, opts, mesh, warnings);
		} finally {
			if (baker != null) baker.close();
		}
		writeInfo(outDir, opts, min, max, blocksExported, entitiesExported, mesh.faceCount(), skippedTypes, warnings, bakeStats, optStats, facesBeforeOptimize, source);
		return new Result(blocksExported, entitiesExported, mesh.faceCount(), skippedTypes, source.fetchedChunks(), source.cachedChunks(), source.missingChunks(), warnings, outDir, bakeStats, optStats, facesBeforeOptimize);
	}

	/**
	 * Uses the same seed as exportModelBlock, so it sees the same parts. It checks the unculled
	 * list and all six directional lists, and returns at the first non-empty one.
	 */
	private static boolean hasModelGeometry(Minecraft mc, BlockState state, RandomSource random, BlockPos pos) {
		random.setSeed(state.getSeed(pos));
		for (BlockStateModelPart part : Compat.collectParts(Compat.blockModel(mc, state), random)) {
			for (int d = -1; d < DIRECTIONS.length; d++) {
				if (!part.getQuads(d < 0 ? null : DIRECTIONS[d]).isEmpty()) return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether the model has any quads at all. hasGeometry is set before culling, so a
	 * block whose faces are all hidden still counts as exported.
	 */
	private static boolean exportModelBlock(MeshBuilder mesh, BlockAndTintGetter world, Minecraft mc, BlockColors colors, RandomSource random, BlockState state, BlockPos pos, BlockPos min, BlockPos max, double bx, double by, double bz, boolean aggressiveCull, BakeCollector baker) {
		BlockStateModel model = Compat.blockModel(mc, state);
		random.setSeed(state.getSeed(pos));
		List<BlockStateModelPart> parts = Compat.collectParts(model, random);
		if (parts.isEmpty()) return false;
		Vec3 offset = state.getOffset(pos);
		boolean hasGeometry = false;
		List<LayeredQuads.Quad> pending = new ArrayList<>();
		for (BlockStateModelPart part : parts) {
			for (int d = -1; d < DIRECTIONS.length; d++) {
				Direction cull = d < 0 ? null : DIRECTIONS[d];
				List<BakedQuad> quads = part.getQuads(cull);
				if (quads.isEmpty()) continue;
				hasGeometry = true;
				// Face culling. Faces on the selection boundary are never culled, so the
				// edges of the selection stay closed.
				if (cull != null && !isBoundary(pos, cull, min, max)) {
					// The neighbour is read through the supplied getter, which covers blocks
					// inside the box. shouldRenderFace gives the standard visibility rule, and
					// aggressive culling adds a second test only when that rule keeps the face.
					BlockState neighbor = world.getBlockState(pos.relative(cull));
					boolean occluded = !Block.shouldRenderFace(state, neighbor, cull);
					if (!occluded && aggressiveCull) {
						occluded = neighborFullyOccludes(neighbor, cull);
					}
					if (occluded) continue;
				}
				for (BakedQuad quad : quads) {
					TextureAtlasSprite sprite = Compat.sprite(quad);
					// Quads without a sprite have no texture to reference and are dropped.
					if (sprite == null) continue;
					int tint = -1;
					int tintIndex = Compat.tintIndex(quad);
					// A tint of -1 means none. A pure white tint, 0xFFFFFF after masking off
					// alpha, is treated the same as untinted.
					if (tintIndex >= 0) {
						tint = Compat.blockTint(colors, state, world, pos, tintIndex) & 0xFFFFFF;
						if (tint == 0xFFFFFF) tint = -1;
					}
					float minU = sprite.getU0(), maxU = sprite.getU1();
					float minV = sprite.getV0(), maxV = sprite.getV1();
					// Atlas UVs are rescaled into sprite-local 0..1. For example, with U0=0.25 and
					// U1=0.3125, u=0.28125 becomes 0.03125/0.0625 = 0.5. A zero-width sprite maps
					// to 0.
					float du = maxU - minU, dv = maxV - minV;
					float[][] p = new float[4][3], uv = new float[4][2];
					Compat.readQuad(quad, p, uv);
					for (int i = 0; i < 4; i++) {
						// Final position = block offset in the box + model-local coordinate + the
						// state's positional offset.
						p[i][0] = (float) (bx + p[i][0] + offset.x);
						p[i][1] = (float) (by + p[i][1] + offset.y);
						p[i][2] = (float) (bz + p[i][2] + offset.z);
						uv[i][0] = du > 0 ? clamp01((uv[i][0] - minU) / du) : 0f;
						uv[i][1] = dv > 0 ? clamp01((uv[i][1] - minV) / dv) : 0f;
					}
					Vector3fc n = quad.direction().getUnitVec3f();
					pending.add(new LayeredQuads.Quad(sprite, tint, p, uv, new float[]{n.x(), n.y(), n.z()}, cull));
				}
			}
		}
		// Blocks that can occlude go to the solid bake layer; all others go to the alpha layer.
		int bakeLayer = state.canOcclude() ? BakeCollector.LAYER_SOLID : BakeCollector.LAYER_ALPHA;
		for (LayeredQuads.Quad q : LayeredQuads.merge(pending)) {
			// Only quads with a cull side are offered to the baker. Unculled quads, and those
			// tryAdd rejects, go straight into the mesh.
			if (baker == null || q.cull() == null || !baker.tryAdd(bx, by, bz, q.cull(), q.tex(), q.pos(), q.uv(), bakeLayer)) {
				mesh.addQuad(q.tex(), q.pos(), q.uv(), q.normal());
			}
		}
		return hasGeometry;
	}

	private static float clamp01(float f) {
		return f < 0f ? 0f : (f > 1f ? 1f : f);
	}

	/** Aggressive occlusion: true if the neighbor is a solid render block or its face toward us is full. */
	private static boolean neighborFullyOccludes(BlockState neighbor, Direction cull) {
		// A neighbour that is air or cannot occlude never hides the face.
		if (neighbor.isAir() || !neighbor.canOcclude()) return false;
		if (neighbor.isSolidRender()) return true;
		// The neighbour's face that touches this block is the one opposite the cull direction.
		Direction opp = cull.getOpposite();
		try {
			return Block.isFaceFull(neighbor.getFaceOcclusionShape(opp), opp);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when the neighbour in dir lies outside the box. For example, a block at max.x facing
	 * EAST is on the boundary.
	 */
	private static boolean isBoundary(BlockPos pos, Direction dir, BlockPos min, BlockPos max) {
		BlockPos n = pos.relative(dir);
		return n.getX() < min.getX() || n.getX() > max.getX()
			|| n.getY() < min.getY() || n.getY() > max.getY()
			|| n.getZ() < min.getZ() || n.getZ() > max.getZ();
	}

	/**
	 * An IOException here is ignored, so the already written OBJ output stays in place without the
	 * summary.
	 */
	private static void writeInfo(Path outDir, ExportOptions opts, BlockPos min, BlockPos max, int blocks, int entities, int faces, Set<String> skipped, List<String> warnings, BakeCollector.Stats bakeStats, MeshBuilder.OptStats optStats, int facesBeforeOptimize, RegionSource source) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("pos2obj export: ").append(opts.name()).append('\n');
			sb.append("region: ").append(min.toShortString()).append(" .. ").append(max.toShortString()).append('\n');
			sb.append("textures: ").append(opts.mergeAtlas() ? "single atlas" : "separate files").append(", scale x").append(opts.texScale()).append('\n');
			sb.append("options: ").append(opts.aggressiveCull() ? "aggressive-cull " : "").append(opts.weldVertices() ? "weld " : "").append('\n');
			if (source.fetchedChunks() > 0) sb.append("chunks read from save (not client-loaded): ").append(source.fetchedChunks()).append('\n');
			sb.append("blocks exported: ").append(blocks).append(", entities: ").append(entities).append(", faces: ").append(faces).append('\n');
			if (bakeStats != null) {
				// Reduction is 1 - quads/faces. For example, 1000 faces baked into 250 quads
				// prints 75.0%. Zero consumed faces prints 0.0 instead of dividing by zero.
				sb.append(String.format(Locale.ROOT, "bake: %d faces -> %d quads (%.1f%% reduction, %d sheet(s), %.1f Mpx)%n",
					bakeStats.facesConsumed(), bakeStats.quadsEmitted(),
					bakeStats.facesConsumed() > 0 ? 100.0 * (1.0 - (double) bakeStats.quadsEmitted() / bakeStats.facesConsumed()) : 0.0,
					bakeStats.sheets(), bakeStats.bakedPixels() / 1e6));
			}
			if (optStats != null) {
				sb.append(String.format(Locale.ROOT, "optimize: %d -> %d faces (%d degenerate, %d duplicate removed, weld grid 1/%d block)%n",
					facesBeforeOptimize, faces, optStats.degenerateRemoved(), optStats.duplicateRemoved(), optStats.weldGrid()));
			}
			if (!skipped.isEmpty()) {
				sb.append("\nskipped block types (no baked geometry / unsupported):\n");
				for (String id : skipped) sb.append("  - ").append(id).append('\n');
			}
			if (!warnings.isEmpty()) {
				sb.append("\nwarnings:\n");
				for (String w : warnings) sb.append("  - ").append(w).append('\n');
			}
			Files.writeString(outDir.resolve("export_info.txt"), sb.toString(), StandardCharsets.UTF_8);
		} catch (IOException ignored) {}
	}
}
