package codx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

class MixinAuditTest {
    // The audit loads every target of both configs; with defaultRequire 1 a handler that finds
    // nothing to hook fails here instead of silently doing nothing in game.
    @Test
    void everyMixinOfBothConfigsApplies() {
        MixinEnvironment.getCurrentEnvironment().audit();
        assertEquals(0, Mixins.getUnvisitedCount());
    }
}
