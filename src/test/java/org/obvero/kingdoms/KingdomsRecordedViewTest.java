/*
 * Checks that a battle flagged for recording is written to a replay file with a status file, that
 * a new host process plays the file back, and that wrong flags, files and record lengths are
 * refused. record runs once before all tests and leaves the recording that the later tests read,
 * copy or compare. flag rewrites the flag and command files and resets the poll, and the shared
 * sequence keeps each snapshot newer than the last.
 */
package org.obvero.kingdoms;

import static host.Game.snapshot;
import static host.Game.unit;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KingdomsRecordedViewTest {
    /**
     * A fixed battle id lets RECORDING be resolved before anything is recorded.
     */
    static final String BATTLE = "6f1c2a9e-1d2b-4c3d-8e4f-5a6b7c8d9e0f";
    static final Path COMMAND = KingdomsRecordedView.WORKSPACE.getParent().getParent().resolve("servers/alex-kingdoms-stage-v1/private/kingdoms/campaign-node-command.json");
    static final Path RECORDING = KingdomsRecordedView.WORKSPACE.resolve("replays/" + BATTLE + "/recorded-views.ckv");
    static long sequence;

    /**
     * Writes the flag with enabled, expiry and battle id, and a load command whose roster is the
     * first roster numbers of 1 to 4 (roster 2 gives [1, 2]). Resetting poll to 0 makes the next
     * tick read both files again.
     */
    static String flag(String battle, boolean enabled, long expires, int roster) throws IOException {
        Files.createDirectories(KingdomsRecordedView.FLAG.getParent());
        Files.createDirectories(COMMAND.getParent());
        Files.writeString(KingdomsRecordedView.FLAG, "{\"enabled\":" + enabled + ",\"expires_at_ms\":" + expires + ",\"battle_id\":\"" + battle + "\"}");
        Files.writeString(COMMAND, "{\"op\":\"load\",\"battle_id\":\"" + battle + "\",\"roster\":" + new ArrayList<>(List.of(1, 2, 3, 4)).subList(0, roster)
            + ",\"participants\":[\"Player\"],\"origin_x\":0,\"origin_z\":0,\"mode\":\"field\"}");
        KingdomsRecordedView.poll = 0;
        return battle;
    }

    static String battle(double[]... units) throws Exception { return Game.play(snapshot(2, ++sequence, units), "tick"); }

    /** Records a two-unit battle of three snapshots, the last empty, with the local player in an iron helmet. */
    @BeforeAll
    static void record() throws Exception {
        Game.clear();
        // Enabled, with an expiry one minute ahead and a roster of two to match the two units
        // sent.
        flag(BATTLE, true, System.currentTimeMillis() + 60_000, 2);
        // The player's position here is where the replayed hero is later drawn, at 3.00 64.00
        // 1.00.
        Game.play("connect 127.0.0.1:25565", "move 3 64 1 90");
        // The helmet is put on so that the replay can be checked for the local player's equipment.
        class_310.method_1551().field_1724.method_5673(class_1304.HEAD, new class_1799(class_7923.field_41178.method_10223(new class_2960("minecraft:iron_helmet"))));
        battle(unit(1, 0, 0, 1, 5), unit(2, 1, 1, -2, 6));
        Game.play("wait 600");
        battle(unit(1, 0, 0, 1, 6), unit(2, 1, 1, -2, 7));
        // The empty snapshot ends the battle, which adds the third frame and the end record.
        battle();
        // Polls for the status file for at most 40 × 50 ms = 2 s and does not fail by itself; the
        // tests that read the file do.
        for (int wait = 0; wait < 40 && Files.notExists(RECORDING.resolveSibling("recording-status.json")); wait++) Thread.sleep(50);
    }

    @Test
    void aFlaggedBattleIsRecordedWithItsStatus() throws Exception {
        byte[] file = Files.readAllBytes(RECORDING);
        List<String> kinds = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(Files.newInputStream(RECORDING))) {
            // The file is an 8-byte magic followed by records, each a 4-byte length and that many
            // bytes of UTF-8 JSON with a "kind" field.
            assertEquals(KingdomsRecordedView.MAGIC, in.readLong());
            while (in.available() > 0) kinds.add(JsonParser.parseString(new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8)).getAsJsonObject().get("kind").getAsString());
        }
        assertEquals(List.of("header", "frame", "frame", "frame", "end"), kinds);
        JsonObject status = JsonParser.parseString(Files.readString(RECORDING.resolveSibling("recording-status.json"))).getAsJsonObject();
        assertTrue(status.get("complete").getAsBoolean());
        assertEquals(3, status.get("frames").getAsInt());
        // The status holds the lowercase hex SHA-256 of the whole file's bytes.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file)), status.get("sha256").getAsString());
    }

    @Test
    void theRecordingReplaysWithTheHeroInTheLocalPlayersSkin() throws Exception {
        // A new process replays the file, so the recording is played back apart from this JVM's
        // state. The viewer is named HP_Luna, and the hero is expected in that player's mapped
        // skin.
        String played = Game.host(Path.of("").toAbsolutePath(), List.of("-Dcircle.kingdoms.replayFile=" + RECORDING.toAbsolutePath()),
            "name HP_Luna", "connect 127.0.0.1:25565", "tick", "wait 500", "tick", "frame");
        assertTrue(played.contains("draw player RecordedAlex at 3.00 64.00 1.00 skin=example_hogwarts:textures/entity/luna.png model=default"), played);
        assertTrue(played.contains("HEAD=minecraft:iron_helmet}"), played);
        // The HUD counts one unit on each side.
        assertTrue(played.contains("draw player NPC_Guard_1 at 1.00 64.00 5.00") && played.contains("hud Дружина: 1 • Противник: 1"), played);
    }

    @Test
    void aFileOutsideTheReplaysTooShortOrOfAnotherMagicIsNotPlayed() throws Exception {
        byte[] file = Files.readAllBytes(RECORDING);
        // Three files that must not play: an intact copy outside replays/, 4 bytes (shorter than
        // the 8-byte magic), and a copy whose first byte is raised by one so that the magic
        // differs.
        Path outside = Files.write(Path.of("outside.ckv"), file), replays = KingdomsRecordedView.WORKSPACE.resolve("replays");
        Path tooShort = Files.write(replays.resolve("short.ckv"), new byte[4]);
        file[0]++;
        Path otherMagic = Files.write(replays.resolve("magic.ckv"), file);
        for (Path replay : List.of(outside, tooShort, otherMagic)) {
            String played = Game.host(Path.of("").toAbsolutePath(), List.of("-Dcircle.kingdoms.replayFile=" + replay.toAbsolutePath()),
                "connect 127.0.0.1:25565", "tick", "wait 500", "tick", "frame");
            assertFalse(played.contains("draw player"), played);
        }
    }

    /**
     * After one snapshot, nothing may be recording and no replays folder may exist for the battle.
     */
    static void nothingRecorded(String battle) throws Exception {
        battle(unit(1, 0, 0, 1, 5), unit(2, 1, 1, -2, 6));
        assertFalse(KingdomsRecordedView.recording, battle);
        assertFalse(Files.exists(KingdomsRecordedView.WORKSPACE.resolve("replays/" + battle)), battle);
    }

    @Test
    void onlyAnEnabledUnexpiredMatchingNewBattleRecordsAndEachIsTriedOnce() throws Exception {
        long later = System.currentTimeMillis() + 60_000;
        // In turn: expired one millisecond ago, disabled, and a roster of three against the two
        // units sent.
        nothingRecorded(flag(UUID.randomUUID().toString(), true, System.currentTimeMillis() - 1, 2));
        nothingRecorded(flag(UUID.randomUUID().toString(), false, later, 2));
        nothingRecorded(flag(UUID.randomUUID().toString(), true, later, 3));
        byte[] recorded = Files.readAllBytes(RECORDING);
        // The battle already recorded is flagged again, and its file must stay byte for byte the
        // same, so each battle is tried once.
        flag(BATTLE, true, later, 2);
        battle(unit(1, 0, 0, 1, 5), unit(2, 1, 1, -2, 6));
        assertFalse(KingdomsRecordedView.recording);
        assertArrayEquals(recorded, Files.readAllBytes(RECORDING));
        // A new battle whose recording file already exists leaves that file untouched.
        Path existing = KingdomsRecordedView.WORKSPACE.resolve("replays/" + flag(UUID.randomUUID().toString(), true, later, 2) + "/recorded-views.ckv");
        Files.createDirectories(existing.getParent());
        Files.write(existing, new byte[] {1});
        battle(unit(1, 0, 0, 1, 5), unit(2, 1, 1, -2, 6));
        assertFalse(KingdomsRecordedView.recording);
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(existing));
    }

    @Test
    void theReaderChecksBoundsAndWaitsForAGrowingFile() throws Exception {
        Path growing = Path.of("growing.ckv");
        byte[] packet = "{\"kind\":\"end\"}".getBytes(StandardCharsets.UTF_8);
        // The length prefix says 14 bytes, but only 6 follow. read returns null and rewinds to 0,
        // so the whole record can be read once it has grown.
        Files.write(growing, ByteBuffer.allocate(10).putInt(packet.length).put(packet, 0, 6).array());
        KingdomsRecordedView.reader = new RandomAccessFile(growing.toFile(), "r");
        assertNull(KingdomsRecordedView.read());
        assertEquals(0, KingdomsRecordedView.reader.getFilePointer());
        // With the full record in place read returns it, and at the end of the file it returns
        // null.
        Files.write(growing, ByteBuffer.allocate(4 + packet.length).putInt(packet.length).put(packet).array());
        assertEquals("end", KingdomsRecordedView.read().get("kind").getAsString());
        assertNull(KingdomsRecordedView.read());
        // The 8-byte file holds a length and then four zero bytes. Length 2,000,001 throws even
        // though fewer bytes are present, so the size bound comes before any wait; length 1 throws
        // as well.
        for (int length : new int[] {1, 2_000_001}) {
            Files.write(growing, ByteBuffer.allocate(8).putInt(length).array());
            KingdomsRecordedView.reader.seek(0);
            assertThrows(IOException.class, KingdomsRecordedView::read);
        }
        KingdomsRecordedView.reader.close();
    }
}
