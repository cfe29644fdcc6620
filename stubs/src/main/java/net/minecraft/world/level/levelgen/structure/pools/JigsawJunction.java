// Stand-in for Minecraft's JigsawJunction: where a jigsaw piece meets the ground beside its source.
package net.minecraft.world.level.levelgen.structure.pools;
public record JigsawJunction(int sourceX, int sourceGroundY, int sourceZ, int deltaY, StructureTemplatePool.Projection destProjection) {
	public int getSourceX() { return sourceX; }
	public int getSourceGroundY() { return sourceGroundY; }
	public int getSourceZ() { return sourceZ; }
	public int getDeltaY() { return deltaY; }
	public StructureTemplatePool.Projection getDestProjection() { return destProjection; }
}
