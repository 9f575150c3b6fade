// Stand-in for the game's CompoundTag: named tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Named tags kept in insertion order; typed getters give the fallback when the key is absent or
 * holds another tag type, and write and read use id byte, UTF name, payload, ending with a zero
 * id.
 */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public void putInt(String key, int value) { tags.put(key, new NumericTag((byte) 3, value)); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    public void putByteArray(String key, byte[] value) { tags.put(key, new ByteArrayTag(value)); }

    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public int getIntOr(String key, int fallback) {
        return tags.get(key) instanceof NumericTag n ? n.value().intValue() : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public Optional<byte[]> getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? Optional.of(a.data()) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.data()) : Optional.empty();
    }

    @Override public byte getId() { return 10; }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte id; (id = in.readByte()) != 0; ) {
            String key = in.readUTF();
            tag.put(key, Tag.read(id, in));
        }
        return tag;
    }
}
