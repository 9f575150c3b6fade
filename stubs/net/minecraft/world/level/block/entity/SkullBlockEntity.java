// Stand-in for the game's SkullBlockEntity: a head's owner, {profile:{properties:[{name:"textures",value:"<base64>"}]}}.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.state.BlockState;

public class SkullBlockEntity extends BlockEntity {
    private ResolvableProfile owner;

    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(Identifier.fromNamespaceAndPath("minecraft", "skull"), pos, state);
    }

    /** The owner, or null for a head without a profile. */
    public ResolvableProfile getOwnerProfile() { return owner; }

    @Override public void loadAdditional(CompoundTag tag) {
        // Unlike the game, which also accepts a bare name string as the profile, this stub ignores
        // that form, and it drops the profile id and each property's signature.
        if (!(tag.get("profile") instanceof CompoundTag profile)) return;
        PropertyMap properties = new PropertyMap();
        ListTag list = profile.getListOrEmpty("properties");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.getCompoundOrEmpty(i);
            properties.put(p.getStringOr("name", ""), new Property(p.getStringOr("name", ""), p.getStringOr("value", "")));
        }
        owner = new ResolvableProfile(new GameProfile(profile.getStringOr("name", ""), properties));
    }

    @Override protected void saveAdditional(CompoundTag tag) {
        if (owner == null) return;
        ListTag list = new ListTag();
        for (Property p : owner.partialProfile().properties().values()) {
            CompoundTag t = new CompoundTag();
            t.putString("name", p.name());
            t.putString("value", p.value());
            list.add(t);
        }
        CompoundTag profile = new CompoundTag();
        profile.putString("name", owner.partialProfile().name());
        profile.put("properties", list);
        tag.put("profile", profile);
    }
}
