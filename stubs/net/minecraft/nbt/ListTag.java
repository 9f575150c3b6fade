// Stand-in for the game's ListTag: tags of one type in order.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public boolean add(Tag tag) { return list.add(tag); }

    public int size() { return list.size(); }

    public CompoundTag getCompoundOrEmpty(int i) {
        return i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getStringOr(int i, String fallback) {
        return i < list.size() && list.get(i) instanceof StringTag s ? s.value() : fallback;
    }

    @Override public byte getId() { return 9; }

    @Override public void write(DataOutput out) throws IOException {
        // Takes the first element's type for the whole list and checks no others, where the game's
        // list handles elements of mixed types.
        out.writeByte(list.isEmpty() ? 0 : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        ListTag tag = new ListTag();
        for (int i = 0; i < size; i++) tag.add(Tag.read(type, in));
        return tag;
    }
}
