// Stand-in for Minecraft's JigsawJunction: where a jigsaw piece meets the ground beside its source.
package net.minecraft.world.level.levelgen.structure.pools;

public final class JigsawJunction {
    private final int sourceX, sourceGroundY, sourceZ, deltaY;
    private final StructureTemplatePool.Projection destProjection;

    public JigsawJunction(int sourceX, int sourceGroundY, int sourceZ, int deltaY, StructureTemplatePool.Projection destProjection) {
        this.sourceX = sourceX;
        this.sourceGroundY = sourceGroundY;
        this.sourceZ = sourceZ;
        this.deltaY = deltaY;
        this.destProjection = destProjection;
    }

    public int getSourceX() { return sourceX; }
    public int getSourceGroundY() { return sourceGroundY; }
    public int getSourceZ() { return sourceZ; }
    public int getDeltaY() { return deltaY; }
    public StructureTemplatePool.Projection getDestProjection() { return destProjection; }
}
