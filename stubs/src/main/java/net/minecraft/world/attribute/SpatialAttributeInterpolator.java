// Stand-in for Minecraft's SpatialAttributeInterpolator: weights for blending positional values (none here).
package net.minecraft.world.attribute;
public final class SpatialAttributeInterpolator {}
