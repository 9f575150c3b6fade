// Stand-in for the game's DataComponentType: a kind of value an item carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
