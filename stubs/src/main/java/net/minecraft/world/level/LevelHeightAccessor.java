// Stand-in for Minecraft's LevelHeightAccessor: the vertical extent of a level or chunk and its sections.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
	int getMinY();

	int getHeight();

	default int getMaxY() {
		return getMinY() + getHeight() - 1;
	}

	default boolean isOutsideBuildHeight(int y) {
		return y < getMinY() || y >= getMinY() + getHeight();
	}

	default int getMinSectionY() {
		return getMinY() >> 4;
	}

	default int getMaxSectionY() {
		return (getMinY() + getHeight() - 1) >> 4;
	}

	default int getSectionsCount() {
		return getMaxSectionY() - getMinSectionY() + 1;
	}

	default int getSectionIndex(int y) {
		return getSectionIndexFromSectionY(y >> 4);
	}

	default int getSectionIndexFromSectionY(int sectionY) {
		return sectionY - getMinSectionY();
	}

	default int getSectionYFromSectionIndex(int index) {
		return index + getMinSectionY();
	}

	static LevelHeightAccessor create(int minY, int height) {
		return new LevelHeightAccessor() {
			@Override
			public int getMinY() {
				return minY;
			}

			@Override
			public int getHeight() {
				return height;
			}
		};
	}
}
