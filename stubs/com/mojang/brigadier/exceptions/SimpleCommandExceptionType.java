// Stand-in for brigadier's com.mojang.brigadier.exceptions.SimpleCommandExceptionType, written for this project; not brigadier's code.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * Unlike brigadier's, this type has no createWithContext.
 */
public class SimpleCommandExceptionType implements CommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(this, message);
    }

    @Override
    public String toString() {
        return message.getString();
    }
}
