// Stand-in for brigadier's com.mojang.brigadier.Message, written for this project; not brigadier's code.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
