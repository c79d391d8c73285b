// Stand-in for brigadier's FloatArgumentType (com.mojang.brigadier.arguments): a float within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float min, max;

    private FloatArgumentType(float min, float max) { this.min = min; this.max = max; }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float v = reader.readFloat();
        if (v >= min && v <= max) return v;
        reader.setCursor(start);
        // Unlike brigadier, the thrown error carries no reader context, so its message lacks the
        // input position.
        throw new CommandSyntaxException(() -> "Float must not be " + (v < min ? "less than " + min : "more than " + max) + ", found " + v);
    }
}
