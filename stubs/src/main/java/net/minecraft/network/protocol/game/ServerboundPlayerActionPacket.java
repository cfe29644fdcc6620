// Stand-in for Minecraft's ServerboundPlayerActionPacket: only its block-breaking actions.
package net.minecraft.network.protocol.game;

public final class ServerboundPlayerActionPacket {
	public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK }
}
