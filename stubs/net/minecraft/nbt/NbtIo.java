// Stand-in for the game's NbtIo: gzip'd binary NBT files with an unnamed compound at the root.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            tag.write(out);
        }
    }

    /**
     * The accounter is ignored, so reads have no size or depth limit, unlike the game's.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return CompoundTag.read(in);
        }
    }
}
