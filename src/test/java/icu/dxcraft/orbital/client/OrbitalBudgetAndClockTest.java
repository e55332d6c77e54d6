/*
 * Checks two client helpers over nanosecond times: the render budget that shrinks the render size
 * on low rates and regrows it, and the phase clock that extrapolates between updates.
 */
package icu.dxcraft.orbital.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class OrbitalBudgetAndClockTest {

    private static final long S = 1_000_000_000L;

    @Test
    void budgetDropsOnLowRatesAndRecoversAfterFourGoodSeconds() {
        var budget = new OrbitalRenderBudget();
        assertEquals(new OrbitalRenderBudget.Size(960, 540), budget.size(1920, 1080, 60, 120, S));
        // A low rate drops from the 960x540 cap to 768x432, 0.8 of it.
        assertEquals(new OrbitalRenderBudget.Size(768, 432), budget.size(1920, 1080, 20, 120, 2 * S));
        assertEquals(new OrbitalRenderBudget.Size(768, 432), budget.size(1920, 1080, 40, 120, 3 * S), "neither low nor good");
        for (int second = 4; second < 7; second++) {
            assertEquals(new OrbitalRenderBudget.Size(768, 432), budget.size(1920, 1080, 60, 120, second * S));
        }
        // Seconds 4 to 7 are the four good seconds, so the size returns to 960x540 at 7.
        assertEquals(new OrbitalRenderBudget.Size(960, 540), budget.size(1920, 1080, 60, 120, 7 * S));
        assertEquals(new OrbitalRenderBudget.Size(960, 540), budget.size(3840, 2160, 60, 120, 7 * S), "the 960x540 cap");
        for (int second = 8; second < 20; second++) budget.size(1920, 1080, 10, 0, second * S);
        // Repeated low seconds stop at 480x270, a quarter of 1920x1080.
        assertEquals(new OrbitalRenderBudget.Size(480, 270), budget.size(1920, 1080, 10, 0, 20 * S), "floor of 0.25");
        assertThrows(IllegalArgumentException.class, () -> budget.size(0, 10, 60, 60, 0));
    }

    @Test
    void phaseNeverRunsBackwardsWithinAnEpoch() {
        var clock = new OrbitalPhaseClock();
        clock.accept(1, 2.0f, 0);
        // Phase advances one unit per second, so 10 ms adds 0.01.
        assertEquals(2.01f, clock.sample(S / 100), 1e-6);
        assertEquals(2.05f, clock.sample(S), 1e-6, "extrapolation stops at 50 ms");
        // A lower phase in the same epoch is ignored, so the sample does not drop.
        clock.accept(1, 1.0f, S);
        assertEquals(2.05f, clock.sample(S), 1e-6);
        clock.accept(2, 1.0f, S);
        assertEquals(1.0f, clock.sample(S), 1e-6, "a new epoch restarts at its phase");
        assertThrows(IllegalArgumentException.class, () -> clock.accept(2, Float.POSITIVE_INFINITY, S));
    }
}
