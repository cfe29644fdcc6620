package codx.customchunks.light;

import codx.customchunks.StackLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stack's sky-light zones, from top to bottom: each layer's span, plus the gaps above, between and below the
 * layers, which always see the sky. Zones are built once per layout and cached.
 */
public final class SkyZones {
    /**
     * Equal layouts share one instance, and entries are never removed.
     */
    private static final Map<StackLayout, SkyZones> CACHE = new ConcurrentHashMap<>();

    private final int[] min;
    private final int[] max;
    private final boolean[] sky;

    private SkyZones(List<int[]> zones, List<Boolean> skies) {
        // zone[0] is the inclusive floor and zone[1] is the exclusive top.
        min = zones.stream().mapToInt(zone -> zone[0]).toArray();
        max = zones.stream().mapToInt(zone -> zone[1]).toArray();
        sky = new boolean[skies.size()];

        for (int i = 0; i < sky.length; i++) {
            sky[i] = skies.get(i);
        }
    }

    public static SkyZones of(StackLayout layout) {
        return CACHE.computeIfAbsent(layout, SkyZones::build);
    }

    private static SkyZones build(StackLayout layout) {
        List<int[]> zones = new ArrayList<>();
        List<Boolean> skies = new ArrayList<>();
        int ceiling = layout.minY() + layout.height();

        for (StackLayout.Layer layer : layout.layers()) {
            // Each layer must lie below the previous ceiling, so layers must come top first. at()
            // depends on zones having descending floors.
            if (layer.maxYExclusive() < ceiling) {
                // The gap above this layer sees the sky.
                zones.add(new int[] {layer.maxYExclusive(), ceiling});
                skies.add(true);
            }

            zones.add(new int[] {layer.minY(), layer.maxYExclusive()});
            skies.add(layer.hasSkyLight());
            // The next zone ends where this layer begins.
            ceiling = layer.minY();
        }

        // The gap below the last layer sees the sky.
        if (ceiling > layout.minY()) {
            zones.add(new int[] {layout.minY(), ceiling});
            skies.add(true);
        }

        return new SkyZones(zones, skies);
    }

    public int count() {
        return min.length;
    }

    /** Positions below every zone belong to the last one. */
    public int at(int y) {
        // Returns the first zone whose floor is at or below y; Y above the top maps to zone 0.
        // Example: zones [100,120), [60,100) and [0,60) put y 70 in zone 1.
        for (int i = 0; i < min.length; i++) {
            if (y >= min[i]) {
                return i;
            }
        }

        return min.length - 1;
    }

    public int min(int zone) {
        return min[zone];
    }

    public int maxExclusive(int zone) {
        return max[zone];
    }

    public boolean hasSky(int zone) {
        return sky[zone];
    }
}
