package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import net.minecraft.resources.Identifier;

/** Conduit: the 6x6x6 shell box in the middle of the block, on the conduit base texture. */
public final class ConduitExporter {
    private ConduitExporter() {}

    public static void export(MeshBuilder mesh, double bx, double by, double bz) {
        TexKey tex = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/conduit/base.png"));
        BoxUv.emit(mesh, tex, bx,by,bz,   5, 5, 5,  11,11,11,  0, 0,32,16, 0, 8, 8, 0); // shell
    }
}
