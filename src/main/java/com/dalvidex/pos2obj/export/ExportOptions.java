package com.dalvidex.pos2obj.export;

/** User-tunable export settings. */
public record ExportOptions(String name, boolean mergeAtlas, int texScale, boolean weldVertices,
                            boolean aggressiveCull, boolean bake, int bakeUvSize, int bakeMaxAtlas) {}
