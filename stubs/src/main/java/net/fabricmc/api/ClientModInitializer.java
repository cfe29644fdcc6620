// Stand-in for Fabric Loader's ClientModInitializer: the client entry point of a mod.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
