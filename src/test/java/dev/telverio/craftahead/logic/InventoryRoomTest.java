/*
 * Tests InventoryRoom.capacity, the room for an item across slots, and canFit, which places stacks
 * into slots in order.
 */
package dev.telverio.craftahead.logic;

import static dev.telverio.craftahead.logic.ContainerFillPlanTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class InventoryRoomTest {
    @Test
    void capacityAndCanFitTopUpCompatibleStacksAndUseRoomInOrder() {
        // 64 + 4 + 64 = 132: both empty slots plus the 4 left on the "a" stack; the "b" stack adds
        // nothing.
        assertEquals(132, InventoryRoom.capacity(List.of(EMPTY, st("a", 60), EMPTY, st("b", 10)), "a", 64, String::equals));
        var slots = List.of(st("a", 60), EMPTY);
        assertTrue(InventoryRoom.canFit(slots, List.of(st("a", 68)), String::equals));
        // "b" takes the empty slot, leaving room for only 4 of the 5 "a".
        assertFalse(InventoryRoom.canFit(slots, List.of(st("b", 1), st("a", 5)), String::equals));
    }
}
