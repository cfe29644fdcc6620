/*
 * Each layout payload received during configuration is stored against its level through
 * StackLayout.setClient, and the stored layouts are dropped through StackLayout.clearClient when
 * the play connection ends.
 */
package codx.client;

import codx.customchunks.StackLayout;
import codx.customchunks.StackLayoutPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/** Client half: keeps the stack layouts the server sends, and forgets them on disconnect. */
public class CustomChunksClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientConfigurationNetworking.registerGlobalReceiver(StackLayoutPayload.TYPE,
                (payload, context) -> StackLayout.setClient(payload.level(), payload.layout()));
        // Clearing on disconnect stops one server's layouts from being applied to levels of the
        // next server joined.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> StackLayout.clearClient());
    }
}
