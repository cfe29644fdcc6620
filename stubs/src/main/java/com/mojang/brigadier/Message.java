// Stand-in for Brigadier's Message: text shown to whoever ran a command.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
