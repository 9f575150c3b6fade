package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.export.BoxUv;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;

import net.minecraft.resources.Identifier;

/**
 * Bell: a body box at UV (0,0) and a wider lip box at UV (0,13), both from the bell body texture.
 */
public final class BellExporter {
    private BellExporter() {}

    public static void export(MeshBuilder mesh, double bx, double by, double bz) {
        TexKey tex = TexKey.resource(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/bell/bell_body.png"));
        BoxUv.emit(mesh, tex, bx,by,bz,   5, 6, 5,  11,13,11,  0, 0,32,32, 0, 8, 8, 0); // body
        BoxUv.emit(mesh, tex, bx,by,bz,   4, 4, 4,  12, 6,12,  0,13,32,32, 0, 8, 8, 0); // lip
    }
}
