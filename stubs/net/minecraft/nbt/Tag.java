// Stand-in for the game's Tag: one NBT value, with its binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE_ARRAY = 7;

    byte getId();

    void write(DataOutput out) throws IOException;

    /** Reads the payload of a tag of this id. */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new NumericTag(id, in.readByte());
            case 2: return new NumericTag(id, in.readShort());
            case 3: return new NumericTag(id, in.readInt());
            case 4: return new NumericTag(id, in.readLong());
            case 5: return new NumericTag(id, in.readFloat());
            case 6: return new NumericTag(id, in.readDouble());
            case 7: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case 8: return StringTag.valueOf(in.readUTF());
            case 9: return ListTag.read(in);
            case 10: return CompoundTag.read(in);
            case 11: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            // Long arrays (id 12) are not read here and throw, though the game reads them.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}

/** A byte, short, int, long, float or double (ids 1 to 6). */
record NumericTag(byte id, Number value) implements Tag {
    @Override public byte getId() { return id; }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }
}

record ByteArrayTag(byte[] data) implements Tag {
    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }
}

record IntArrayTag(int[] data) implements Tag {
    @Override public byte getId() { return 11; }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
}
