// Stand-in for Minecraft's SavedDataType: the id and factory of a kind of saved data.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

public record SavedDataType<T>(String id, Supplier<T> constructor) {
}
