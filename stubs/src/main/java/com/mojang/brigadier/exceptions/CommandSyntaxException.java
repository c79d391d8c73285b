// Stand-in for brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): a refused command.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        // Never records a stack trace, and getMessage adds no input context, unlike brigadier.
        super(null, null, false, false);
        this.message = message;
    }

    @Override public String getMessage() { return message.getString(); }
}
