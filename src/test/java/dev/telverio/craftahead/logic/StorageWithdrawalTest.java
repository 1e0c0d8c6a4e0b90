/*
 * Checks that StorageWithdrawal.create plans to move only what a crafting target lacks from
 * storage into a 36-slot inventory, and that commit applies that plan through the supplied slot
 * readers and writers, restoring every slot on failure.
 */
package dev.telverio.craftahead.logic;

import static dev.telverio.craftahead.logic.ContainerFillPlanTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.telverio.craftahead.logic.InventoryRoom.Stack;
import dev.telverio.craftahead.logic.StorageWithdrawal.Change;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import org.junit.jupiter.api.Test;

class StorageWithdrawalTest {
    static final List<Stack<String>> GRID = Collections.nCopies(9, EMPTY);
    static final List<String> TARGET = targets("plank", "plank", "plank", "stick");
    static final List<Stack<String>> STORAGE = List.of(st("stick", 1), st("plank", 10));

    /** 36 slots: first, then rest. */
    static List<Stack<String>> inventory(Stack<String> first, Stack<String> rest) {
        var slots = new ArrayList<>(Collections.nCopies(36, rest));
        slots.set(0, first);
        return slots;
    }

    static StorageWithdrawal.Plan<String> plan() {
        // With one plank already in inventory slot 0, only two planks and the stick must come from
        // storage.
        return StorageWithdrawal.create(inventory(st("plank", 1), EMPTY), GRID, TARGET, STORAGE, String::equals).orElseThrow();
    }

    @Test
    void createRefusesWithoutRoomAndOtherwiseMovesOnlyWhatIsLacking() {
        // All 36 inventory slots hold 64 dirt, so there is no room and create gives an empty
        // Optional.
        assertTrue(StorageWithdrawal.create(inventory(st("dirt", 64), st("dirt", 64)), GRID, TARGET, STORAGE,
                String::equals).isEmpty());
        var plan = plan();
        // Each Change holds a slot index with the stack before and after: storage loses the stick
        // and 2 of its 10 planks, inventory slot 0 goes from 1 plank to 3, and the stick fills
        // slot 1.
        assertEquals(List.of(new Change<>(0, st("stick", 1), EMPTY), new Change<>(1, st("plank", 10), st("plank", 8))),
                plan.storage());
        assertEquals(List.of(new Change<>(0, st("plank", 1), st("plank", 3)), new Change<>(1, EMPTY, st("stick", 1))),
                plan.inventory());
    }

    @Test
    void commitRestoresEverythingOnARejectedWriteAndCommitsAFullWrite() {
        var plan = plan();
        var storage = new ArrayList<>(STORAGE);
        var inv = inventory(st("plank", 1), EMPTY);
        // Drops every write to storage slot 1, so commit must answer false and leave storage and
        // inventory as they began.
        BiConsumer<Integer, Stack<String>> ignoresSlot1 = (i, s) -> {
            if (i != 1) storage.set(i, s);
        };
        assertFalse(StorageWithdrawal.commit(plan, storage::get, ignoresSlot1, inv::get, inv::set, String::equals));
        assertEquals(STORAGE, storage);
        assertEquals(inventory(st("plank", 1), EMPTY), inv);
        // Writes first and then throws on the stick, so the restore has to undo a write that took
        // effect.
        BiConsumer<Integer, Stack<String>> throwsOnSticks = (i, s) -> {
            inv.set(i, s);
            if ("stick".equals(s.key())) throw new IllegalStateException("rejected after writing");
        };
        assertFalse(StorageWithdrawal.commit(plan, storage::get, storage::set, inv::get, throwsOnSticks, String::equals));
        assertEquals(STORAGE, storage);
        assertEquals(inventory(st("plank", 1), EMPTY), inv);
        // The plan survives both refused commits and still applies in full.
        assertTrue(StorageWithdrawal.commit(plan, storage::get, storage::set, inv::get, inv::set, String::equals));
        assertEquals(List.of(EMPTY, st("plank", 8)), storage);
        assertEquals(List.of(st("plank", 3), st("stick", 1), EMPTY), inv.subList(0, 3));
    }
}
