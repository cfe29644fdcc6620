// Stand-in for Fabric API's ServerLifecycleEvents: server starting, started and stopped.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Only starting, started and stopped exist here, while Fabric API also has stopping and data pack
 * reload events.
 */
public final class ServerLifecycleEvents {
	public static final Event<ServerStarting> SERVER_STARTING = EventFactory.createArrayBacked(ServerStarting.class,
			listeners -> server -> { for (ServerStarting listener : listeners) listener.onServerStarting(server); });
	public static final Event<ServerStarted> SERVER_STARTED = EventFactory.createArrayBacked(ServerStarted.class,
			listeners -> server -> { for (ServerStarted listener : listeners) listener.onServerStarted(server); });
	public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class,
			listeners -> server -> { for (ServerStopped listener : listeners) listener.onServerStopped(server); });

	public interface ServerStarting {
		void onServerStarting(MinecraftServer server);
	}

	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}
