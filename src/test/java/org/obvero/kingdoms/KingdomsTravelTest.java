/*
 * Drives the client through host commands and checks when it hops between the HUB and KINGDOMS
 * addresses, reading both the travel-status JSON on disk and the static fields of KingdomsTravel.
 * The network file is written once before all tests. The third test overwrites it and then writes
 * the same content back. The tests share the client and KingdomsTravel's static state, so a test
 * sets the fields it depends on, such as notBefore and pending, before it acts.
 */
package org.obvero.kingdoms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KingdomsTravelTest {
    static final Path NETWORK = Path.of("config/circle-kingdoms-network.json");
    /**
     * OUTSIDE and INSIDE differ only in z (2090 against 2096); the tests treat a step from OUTSIDE
     * to INSIDE, each followed by a tick, as the walk into the portal.
     */
    static final String HUB = "127.0.0.1:25580", KINGDOMS = "127.0.0.1:25578", OUTSIDE = "move 2048 64 2090", INSIDE = "move 2048 64 2096";

    @BeforeAll
    static void network() throws Exception {
        Files.createDirectories(Game.clear().resolve("config"));
        Files.writeString(NETWORK, "{\"hub\":\"" + HUB + "\",\"kingdoms\":\"" + KINGDOMS + "\"}");
    }

    /**
     * The file is read again on every call, so each assertion sees what was last written.
     */
    static JsonObject status() throws Exception {
        return JsonParser.parseString(Files.readString(Path.of("config/circle-kingdoms-travel-status.json"))).getAsJsonObject();
    }

    @Test
    void hopsThroughThePortalToTheKingdomsAndBackOnTheServersWord() throws Exception {
        Game.play("connect " + HUB, "dimension nordia:hub", OUTSIDE, "tick", INSIDE, "tick");
        // After the tick inside, the state is "transferring" but nothing is connected yet; the
        // next tick prints the connection.
        assertEquals("transferring", status().get("state").getAsString());
        assertTrue(Game.play("tick").contains("connected " + KINGDOMS));
        assertEquals("joined", status().get("state").getAsString());
        assertEquals(KINGDOMS, status().get("address").getAsString());
        // hops counts completed transfers: 1 after reaching KINGDOMS, 2 after coming back.
        assertEquals(1, status().get("hops").getAsInt());
        // Waits five seconds, the span the guard test puts notBefore ahead by, before the server's
        // travel packet; one tick then connects back to HUB.
        assertTrue(Game.play("wait 5000", "packet circle_kingdoms:travel_v1 0000000100000001", "tick").contains("connected " + HUB));
        assertEquals(HUB, status().get("address").getAsString());
        assertEquals(2, status().get("hops").getAsInt());
    }

    /**
     * The printed output is passed as the assertion message, so a failure shows what the session
     * printed.
     */
    static void noHop(String... commands) throws Exception {
        int hops = KingdomsTravel.hops;
        String printed = Game.play(commands);
        assertFalse(printed.contains("connected"), printed);
        assertEquals(hops, KingdomsTravel.hops);
    }

    @Test
    void staysWhereItIsUnlessEveryGuardPasses() throws Exception {
        Game.play("connect " + HUB, "dimension nordia:hub");
        // Clears the time guard so that each check below is blocked only by the condition it sets
        // up.
        KingdomsTravel.notBefore = 0;
        // Goes INSIDE without first standing OUTSIDE.
        noHop(INSIDE, "tick", "tick");
        // A screen is open during the step inside.
        noHop(OUTSIDE, "tick", "screen open", INSIDE, "tick", "screen close");
        // Puts the time guard five seconds ahead.
        KingdomsTravel.notBefore = System.nanoTime() + 5_000_000_000L;
        noHop(OUTSIDE, "tick", INSIDE, "tick");
        KingdomsTravel.notBefore = 0;
        // A transfer is already pending.
        KingdomsTravel.pending = KINGDOMS;
        noHop(OUTSIDE, "tick", INSIDE, "tick");
        KingdomsTravel.pending = "";
        // The step happens in a dimension other than nordia:hub.
        noHop("dimension minecraft:overworld", OUTSIDE, "tick", INSIDE, "tick");
        // Sends the travel packet while on HUB.
        noHop("packet circle_kingdoms:travel_v1 0000000100000001", "tick");
        Game.play("connect " + KINGDOMS, "dimension nordia:hub");
        noHop(OUTSIDE, "tick", INSIDE, "tick");
        // Sends three packets that differ from the accepted one, by an extra group of bytes or by
        // a value in one of the two groups.
        noHop("packet circle_kingdoms:travel_v1 000000010000000100000000", "packet circle_kingdoms:travel_v1 0000000200000001",
            "packet circle_kingdoms:travel_v1 0000000100000000", "tick");
    }

    @Test
    void aConfigWithAnAddressOutsideTheAllowedOnesChangesNeither() throws Exception {
        // Uses valid HUB and KINGDOMS values in the wrong fields, plus an address that is neither;
        // init must keep both old values and set error.
        Files.writeString(NETWORK, "{\"hub\":\"" + KINGDOMS + "\",\"kingdoms\":\"kingdoms.example:25565\"}");
        KingdomsTravel.init();
        assertEquals(HUB, KingdomsTravel.hub);
        assertEquals(KINGDOMS, KingdomsTravel.kingdoms);
        assertEquals("Network configuration invalid", KingdomsTravel.error);
        Files.writeString(NETWORK, "{\"hub\":\"" + HUB + "\",\"kingdoms\":\"" + KINGDOMS + "\"}");
    }
}
