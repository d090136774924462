// Stand-in for brigadier's com.mojang.brigadier.exceptions.CommandExceptionType, written for this project; not brigadier's code.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
