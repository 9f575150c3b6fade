// Stand-in for Brigadier's Message: text shown beside a suggestion.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
