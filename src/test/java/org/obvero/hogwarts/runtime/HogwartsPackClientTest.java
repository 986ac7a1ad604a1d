/*
 * Checks that the client turns its two Hogwarts resource packs on and off with the dimension and
 * keeps a receipt holding the selection from before and whether the packs are on. Before each
 * test, restart puts the pack files, receipt, static state and selection back to a start state.
 * "tick 20" lets the client poll, and "packs" prints the enabled packs in order.
 */
package org.obvero.hogwarts.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3283;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HogwartsPackClientTest {
    static final Path PACKS = Path.of("resourcepacks");
    /**
     * Pack ids carry a "file/" prefix; substring(5) strips it to get the file name inside
     * resourcepacks/.
     */
    static final String FLOO = "file/FlooNetwork_Architecture_Compatible_v4.zip", CAST = "file/Example_Hogwarts_Cast_v8.zip";

    @BeforeAll
    static void connect() throws Exception {
        Game.clear();
        Game.play("connect 127.0.0.1:25565");
    }

    static class_3283 packs() { return class_310.method_1551().method_1520(); }

    /** As at a start: both HP packs and one of the player's in resourcepacks/, no receipt, vanilla alone, in the overworld. */
    @BeforeEach
    void restart() throws Exception {
        Files.createDirectories(PACKS);
        // Files are created, empty, only when missing, so a pack deleted by one test is back for
        // the next.
        for (String pack : List.of(FLOO, CAST, "file/Mine.zip")) if (Files.notExists(PACKS.resolve(pack.substring(5)))) Files.createFile(PACKS.resolve(pack.substring(5)));
        Files.deleteIfExists(HogwartsPackClient.RECEIPT);
        // Clearing both static fields means no switch from an earlier test is remembered.
        HogwartsPackClient.active = null;
        HogwartsPackClient.loading = null;
        packs().method_14445();
        packs().method_14447(List.of("vanilla"));
        Game.play("dimension minecraft:overworld");
    }

    @Test
    void switchesTheHogwartsPacksWithTheDimension() throws Exception {
        // In the overworld the first poll writes a receipt with active false and leaves the
        // selection alone.
        assertTrue(Game.play("tick 20", "packs").endsWith("packs vanilla\n"));
        assertEquals("{\"before\":[\"vanilla\"],\"active\":false}", Files.readString(HogwartsPackClient.RECEIPT));
        // Entering the castle appends FLOO and then CAST after the existing selection, while the
        // receipt keeps the earlier list.
        assertTrue(Game.play("dimension example_hogwarts:castle", "tick 20", "packs").endsWith("packs vanilla " + FLOO + " " + CAST + "\n"));
        assertEquals("{\"before\":[\"vanilla\"],\"active\":true}", Files.readString(HogwartsPackClient.RECEIPT));
        assertTrue(Game.play("dimension minecraft:overworld", "tick 20", "packs").endsWith("packs vanilla\n"));
        assertEquals("{\"before\":[\"vanilla\"],\"active\":false}", Files.readString(HogwartsPackClient.RECEIPT));
    }

    @Test
    void aReceiptLeftActiveWinsOverTheSelectionOnTheFirstPoll() throws Exception {
        Files.createDirectories(HogwartsPackClient.RECEIPT.getParent());
        Files.writeString(HogwartsPackClient.RECEIPT, "{\"before\":[\"vanilla\",\"file/Mine.zip\"],\"active\":true}");
        packs().method_14447(List.of("vanilla", FLOO, CAST));
        assertTrue(Game.play("tick 20", "packs").endsWith("packs vanilla file/Mine.zip\n"));
        assertEquals("{\"before\":[\"vanilla\",\"file/Mine.zip\"],\"active\":false}", Files.readString(HogwartsPackClient.RECEIPT));
    }

    @Test
    void aMissingPackIsReportedOnceAndChangesNothing() throws Exception {
        // The first poll runs before CAST is deleted so that there is a receipt to compare
        // against. Over 40 ticks the error is printed once, and neither the packs nor the receipt
        // change.
        Game.play("tick 20");
        String receipt = Files.readString(HogwartsPackClient.RECEIPT);
        Files.delete(PACKS.resolve(CAST.substring(5)));
        String printed = Game.play("dimension example_hogwarts:castle", "tick 40", "packs");
        assertEquals(1, printed.split("HP_PACK_ERROR IllegalStateException:Missing required Hogwarts pack " + CAST + "\n").length - 1, printed);
        assertTrue(printed.endsWith("packs vanilla\n"), printed);
        assertEquals(receipt, Files.readString(HogwartsPackClient.RECEIPT));
    }
}
