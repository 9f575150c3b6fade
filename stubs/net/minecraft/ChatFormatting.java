// Stand-in for the game's ChatFormatting: the colours the mod gives its chat lines.
package net.minecraft;

public enum ChatFormatting {
    YELLOW, AQUA
}
