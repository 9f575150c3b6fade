/*
 * Builds the geometry of a sign block into a MeshBuilder: the board and its fittings, then the
 * front and back text drawn as textured quads. export picks one of four sign shapes from the
 * block's class and returns false for any other block. It finds the wood texture, works out a yaw
 * from the block state, then emits boxes or template parts, and finally calls emitTexts with the
 * same yaw. emitTexts reads the sign block entity and rasterizes each non-blank side through
 * FontRaster into a generated texture. The textOnly path recomputes the same yaws and text planes
 * without emitting the board.
 */
package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.FontRaster;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.ObjTemplate;
import com.dalvidex.pos2obj.export.TexKey;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Static signs: the board plus its text. Walls -> a single fixed-UV box; standing
 * -> the 22.5°-rotated post and board boxes; hanging -> the hanging_sign.obj
 * template parts. Text is rendered through the bitmap font and stamped on the
 * front and back face planes when the sign carries any. Returns {@code false}
 * for non-sign blocks.
 */
public final class SignExporter {

    /** Size of the rasterized text texture. */
    private static final int TEXT_W = 128, TEXT_H = 64;

    /**
     * Static-only helper, never instantiated.
     */
    private SignExporter() {}

    /**
     * Full export, board plus text, by delegating with textOnly set to false.
     */
    public static boolean export(MeshBuilder mesh, Minecraft mc, BlockAndTintGetter world,
                                 BlockPos pos, BlockState state, SignBlock block,
                                 double bx, double by, double bz, List<String> warnings) {
        return export(mesh, mc, world, pos, state, block, bx, by, bz, warnings, false);
    }

    /**
     * @param textOnly when true, emit ONLY the front/back text quads (no planks).
     */
    public static boolean export(MeshBuilder mesh, Minecraft mc, BlockAndTintGetter world,
                                 BlockPos pos, BlockState state, SignBlock block,
                                 double bx, double by, double bz, List<String> warnings,
                                 boolean textOnly) {
        // SignBlock subclasses outside these four classes fall through to false before any texture
        // lookup or geometry.
        boolean standing = block instanceof StandingSignBlock;
        boolean wall = block instanceof WallSignBlock;
        boolean hanging = block instanceof CeilingHangingSignBlock;
        boolean wallHanging = block instanceof WallHangingSignBlock;
        if (!standing && !wall && !hanging && !wallHanging) return false;

        // The text-only path never checks the wood texture, so it returns true even when that
        // texture is missing.
        if (textOnly) {
            emitTextsOnly(mesh, mc, world, pos, state, bx, by, bz, warnings, standing, wall, hanging);
            return true;
        }

        // The wood type name is sanitized into a file name; ceiling and wall hanging signs both
        // read from the hanging texture folder.
        String wood = TexKey.sanitize(block.type().name());
        String texPath = (hanging || wallHanging)
                ? "textures/entity/signs/hanging/" + wood + ".png"
                : "textures/entity/signs/" + wood + ".png";
        Identifier texId = Identifier.fromNamespaceAndPath("minecraft", texPath);
        // If the texture is missing, nothing is emitted for this sign, not even its text, and the
        // caller gets false.
        if (mc.getResourceManager().getResource(texId).isEmpty()) {
            warnings.add("sign texture not found, skipped: " + texId + " @ " + pos.toShortString());
            return false;
        }
        TexKey tex = TexKey.resource(texId);

        if (standing) {
            // Each ROTATION step turns the sign by 22.5° on top of a 180° base, e.g. rotation 4
            // gives 180 + 90 = 270. emitTextsOnly repeats this formula, so change both together.
            double yaw = 180.0 + state.getValue(StandingSignBlock.ROTATION) * 22.5;
            // Post box, then board box. The same yaw and the same trailing 8, 8 are passed to
            // every box and to the text quads, so the board and its text turn as one.
            BoxUv.emit(mesh, tex, bx, by, bz, 7.333333333333333, 0.0, 7.333333333333333, 8.666666666666666, 9.333333333333334, 8.666666666666666, 0, 14, 2, 14, 2, 64, 32, yaw, 8, 8, 0);
            BoxUv.emit(mesh, tex, bx, by, bz, 0, 9.333333333333334, 7.333333333333333, 16, 17.333333333333332, 8.666666666666666, 0, 0, 24, 12, 2, 64, 32, yaw, 8, 8, 0);
            // The board spans z 7.3333..8.6667. The text planes sit 0.1 outside each face (7.2333
            // and 8.7667), so the text is never coplanar with the planks.
            emitTexts(mesh, mc, world, pos, bx, by, bz, yaw, warnings, 1.5, 14.5, 10.0, 16.5, 7.233333333333333, 8.766666666666666);
        } else if (wall) {
            Direction f = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            double yaw = horizontalYaw(f);
            // The wall board is the thin slab z 14.6667..16 at the back of the block space.
            BoxUv.emit(mesh, tex, bx, by, bz, 0, 4.0, 14.666666666666666, 16, 12.0, 16.0, 0, 0, 24, 12, 2, 64, 32, yaw, 8, 8, 0);
            // The front text sits at 14.5667, 0.1 in front of the board. NaN tells emitTexts to
            // skip the back side.
            emitTexts(mesh, mc, world, pos, bx, by, bz, yaw, warnings, 1.5, 14.5, 4.75, 11.25, 14.566666666666666, Double.NaN);
        } else {
            ObjTemplate template;
            // A template that fails to load drops the whole hanging sign with a warning, text
            // included.
            try { template = ObjTemplate.get("hanging_sign.obj"); }
            catch (IOException e) { warnings.add("hanging sign template failed: " + e.getMessage()); return false; }
            double yaw;
            if (hanging) {
                // Unlike standing signs, ceiling hanging signs get no 180° offset: rotation 4
                // gives 90.
                yaw = state.getValue(CeilingHangingSignBlock.ROTATION) * 22.5;
                // hasProperty is checked first, so a state without ATTACHED falls back to the
                // plain chains part.
                boolean attached = state.hasProperty(CeilingHangingSignBlock.ATTACHED)
                        && state.getValue(CeilingHangingSignBlock.ATTACHED);
                template.emit(mesh, "sign", (m, n) -> tex, bx, by, bz, yaw);
                template.emit(mesh, attached ? "chains_attached" : "chains", (m, n) -> tex, bx, by, bz, yaw);
            } else {
                Direction f = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
                // Each facing gets horizontalYaw plus 180°, mod 360: NORTH 180, EAST 270, WEST 90,
                // SOUTH 0.
                yaw = switch (f) {
                    case NORTH -> 180.0;
                    case EAST -> 270.0;
                    case WEST -> 90.0;
                    default -> 0.0;
                };
                template.emit(mesh, "sign", (m, n) -> tex, bx, by, bz, yaw);
                template.emit(mesh, "chains", (m, n) -> tex, bx, by, bz, yaw);
                // Only wall hanging signs get the top_bar part; ceiling ones get chains alone.
                template.emit(mesh, "top_bar", (m, n) -> tex, bx, by, bz, yaw);
            }
            // The hanging board spans z 7..9, and the text planes are pushed 0.1 outside it, to
            // 6.9 and 9.1.
            emitTexts(mesh, mc, world, pos, bx, by, bz, yaw, warnings, 2, 14, 2, 8, 7.0 - 0.1, 9.0 + 0.1);
        }
        return true;
    }

    /** Emit ONLY the front/back text quads (the swappable part), for in-place text rebuilds. */
    private static void emitTextsOnly(MeshBuilder mesh, Minecraft mc, BlockAndTintGetter world,
                                      BlockPos pos, BlockState state, double bx, double by, double bz,
                                      List<String> warnings, boolean standing, boolean wall, boolean hanging) {
        // Each branch must match export's yaw and plane arguments exactly; otherwise rebuilt text
        // would no longer line up with the planks emitted earlier. Wall hanging signs reach the
        // last branch with hanging false.
        if (standing) {
            double yaw = 180.0 + state.getValue(StandingSignBlock.ROTATION) * 22.5;
            emitTexts(mesh, mc, world, pos, bx, by, bz, yaw, warnings, 1.5, 14.5, 10.0, 16.5, 7.233333333333333, 8.766666666666666);
        } else if (wall) {
            double yaw = horizontalYaw(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            emitTexts(mesh, mc, world, pos, bx, by, bz, yaw, warnings, 1.5, 14.5, 4.75, 11.25, 14.566666666666666, Double.NaN);
        } else {
            double yaw = hanging
                    ? state.getValue(CeilingHangingSignBlock.ROTATION) * 22.5
                    : switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
                        case NORTH -> 180.0; case EAST -> 270.0; case WEST -> 90.0; default -> 0.0; };
            emitTexts(mesh, mc, world, pos, bx, by, bz, yaw, warnings, 2, 14, 2, 8, 7.0 - 0.1, 9.0 + 0.1);
        }
    }

    private static double horizontalYaw(Direction f) {
        // NORTH and any value not listed map to 0.
        return switch (f) { case EAST -> 90.0; case SOUTH -> 180.0; case WEST -> 270.0; default -> 0.0; };
    }

    /**
     * Stamp the sign's text onto its front (-Z normal) and back (+Z normal) face
     * planes as textured quads, each its own rasterized texture.
     *
     * @param zBack the back face plane (pass NaN when the sign has no back quad,
     *              e.g. wall signs).
     */
    private static void emitTexts(MeshBuilder mesh, Minecraft mc, BlockAndTintGetter world,
                                  BlockPos pos, double bx, double by, double bz, double yaw,
                                  List<String> warnings,
                                  double x0, double x1, double y0, double y1,
                                  double zFront, double zBack) {
        // Without a sign block entity at pos, no text is emitted and no warning is added.
        if (!(world.getBlockEntity(pos) instanceof SignBlockEntity signBe)) return;
        TexKey front = textTexture(mc, signText(signBe, true), warnings);
        // A null key means the side is blank or the font could not be loaded, and no quad is
        // emitted for it.
        if (front != null) {
            // The front lists x1 before x0. The back lists x0 first, so u = 0 lands on the
            // opposite x edge for a side seen from the opposite direction. Each quad's normal
            // matches its side.
            BoxUv.rotatedQuad(mesh, front, bx, by, bz,
                    new double[][]{{x1, y0, zFront}, {x0, y0, zFront}, {x0, y1, zFront}, {x1, y1, zFront}},
                    new double[][]{{0, TEXT_H}, {TEXT_W, TEXT_H}, {TEXT_W, 0}, {0, 0}},
                    TEXT_W, TEXT_H, yaw, 8, 8, new float[]{0, 0, -1});
        }
        // A NaN check is needed here because NaN never compares equal to anything.
        if (!Double.isNaN(zBack)) {
            TexKey back = textTexture(mc, signText(signBe, false), warnings);
            if (back != null) {
                BoxUv.rotatedQuad(mesh, back, bx, by, bz,
                        new double[][]{{x0, y0, zBack}, {x1, y0, zBack}, {x1, y1, zBack}, {x0, y1, zBack}},
                        new double[][]{{0, TEXT_H}, {TEXT_W, TEXT_H}, {TEXT_W, 0}, {0, 0}},
                        TEXT_W, TEXT_H, yaw, 8, 8, new float[]{0, 0, 1});
            }
        }
    }

    private static SignText signText(SignBlockEntity sign, boolean front) {
        return sign.getText(front ? SignTextSlot.FRONT : SignTextSlot.BACK);
    }

    /**
     * Returns null for a side with no visible text. Otherwise it returns a generated texture key
     * whose pixels are rendered only when the key's function is invoked.
     */
    private static TexKey textTexture(Minecraft mc, SignText signText, List<String> warnings) {
        Component[] messages = signText.getMessages(false).toArray(new Component[0]);
        String[] lines = new String[messages.length];
        boolean any = false;
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            // Null message entries count as empty lines, so the lines array keeps one slot per
            // message.
            lines[i] = messages[i] == null ? "" : messages[i].getString();
            joined.append(lines[i]).append('\n');
            // isBlank means whitespace-only lines do not count as content.
            if (!lines[i].isBlank()) any = true;
        }
        if (!any) return null;                          // empty side: no plane, no print
        if (!FontRaster.ensureLoaded(mc, warnings)) return null;
        // Masking keeps only the 24-bit RGB and drops the alpha byte, e.g. 0xFF112233 becomes
        // 0x112233.
        int color = signText.getColor().getTextColor() & 0xFFFFFF;
        // The id comes from the newline-joined text's String hash plus the colour, so identical
        // text in the same colour yields the same id. A negative hash prints as two's complement,
        // e.g. -1 gives ffffffff.
        String id = String.format(Locale.ROOT, "sign_text_%08x_%06x",
                joined.toString().hashCode(), color);
        return TexKey.generated(id, client -> FontRaster.render(lines, color, TEXT_W, TEXT_H));
    }
}
