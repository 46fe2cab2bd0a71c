// Stand-in for Brigadier: parses one argument of a command.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The stand-in dispatcher splits input on spaces, so an argument is one token rather than a StringReader. */
    T parse(String token) throws CommandSyntaxException;
}
