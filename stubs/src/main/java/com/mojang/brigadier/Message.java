// Stand-in for brigadier's Message (com.mojang.brigadier): text of a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
