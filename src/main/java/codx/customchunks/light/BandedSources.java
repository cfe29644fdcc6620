package codx.customchunks.light;

import org.jspecify.annotations.Nullable;

/**
 * Gives access to banded sky-light sources, where the implementing object carries any.
 */
public interface BandedSources {
    /**
     * Returns null when the implementing object carries no banded sources.
     */
    @Nullable
    BandedSkyLightSources customchunks$banded();
}
