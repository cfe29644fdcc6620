// Stand-in for Fabric API's ServerConfigurationConnectionEvents: a client entering the configuration phase.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

/**
 * Only configure is here, while Fabric API also has before-configure and disconnect events.
 */
public final class ServerConfigurationConnectionEvents {
	public static final Event<Configure> CONFIGURE = EventFactory.createArrayBacked(Configure.class,
			listeners -> (handler, server) -> { for (Configure listener : listeners) listener.onSendConfiguration(handler, server); });

	public interface Configure {
		void onSendConfiguration(ServerConfigurationPacketListenerImpl handler, MinecraftServer server);
	}
}
