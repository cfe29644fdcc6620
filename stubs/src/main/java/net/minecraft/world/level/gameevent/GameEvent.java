// Stand-in for Minecraft's GameEvent: something that happened in the world that listeners may hear.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public record GameEvent(int notificationRadius) {
	public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
	}
}
