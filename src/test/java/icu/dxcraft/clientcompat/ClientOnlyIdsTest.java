/*
 * Checks that ClientOnlyIds numbers registry entries as if the entries in the second namespace
 * were absent.
 */
package icu.dxcraft.clientcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class ClientOnlyIdsTest {

    @Test
    void clientOnlyEntriesBelowAnEntryAreLeftOut() {
        var registry = new class_2378<String>("none");
        for (String id : new String[]{"minecraft:a", "automodpack:x", "minecraft:b", "minecraft:c", "automodpack:y", "minecraft:d"}) {
            registry.register(class_2960.method_60654(id), id);
        }
        // Raw indices are a 0, x 1, b 2, c 3, y 4, d 5; subtracting the left-out entries below
        // each gives 0, 1, 2, 3.
        assertEquals(0, ClientOnlyIds.id(registry, "minecraft:a"));
        assertEquals(1, ClientOnlyIds.id(registry, "minecraft:b"));
        assertEquals(2, ClientOnlyIds.id(registry, "minecraft:c"));
        assertEquals(3, ClientOnlyIds.id(registry, "minecraft:d"));
    }
}
