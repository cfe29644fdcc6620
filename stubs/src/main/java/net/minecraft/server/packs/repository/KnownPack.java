// Stand-in for Minecraft's KnownPack: names a data pack that client and server both know.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {}
