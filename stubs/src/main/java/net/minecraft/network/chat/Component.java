// Stand-in for Component (net.minecraft.network.chat): chat text with its formatting codes.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Message;
import net.minecraft.ChatFormatting;

public interface Component extends Message {
    Component EMPTY = literal("");

    static Component literal(String text) { return new Text(text, List.of()); }
    static Component empty() { return EMPTY; }

    Component withStyle(ChatFormatting... formats);

    record Text(String text, List<ChatFormatting> style) implements Component {
        @Override public String getString() { return text; }

        @Override
        public Component withStyle(ChatFormatting... formats) {
            List<ChatFormatting> s = new ArrayList<>(style);
            s.addAll(List.of(formats));
            return new Text(text, s);
        }
    }
}
