// Stand-in for the game's UVPair: a texture coordinate, packed into a long as two floats.
package net.minecraft.client.model.geom.builders;

public record UVPair(float u, float v) {
    public static long pack(float u, float v) {
        return (long) Float.floatToIntBits(u) << 32 | Float.floatToIntBits(v) & 0xFFFFFFFFL;
    }

    public static float unpackU(long packed) { return Float.intBitsToFloat((int) (packed >>> 32)); }

    public static float unpackV(long packed) { return Float.intBitsToFloat((int) packed); }
}
