package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SessionTest {
    @Test
    void reportsAMistypedLineAndGoesOn() throws Exception {
        Game.clear();
        String printed = Game.play("conect x", "connect 127.0.0.1:25565", "tick two", "press Q", "spawn shulker sideways", "frame");
        assertTrue(printed.contains("error: conect x: unknown command conect"), printed);
        assertTrue(printed.contains("error: tick two: not a number: two"), printed);
        assertTrue(printed.contains("error: press Q: no key binding on Q"), printed);
        assertTrue(printed.contains("error: spawn shulker sideways: unexpected sideways"), printed);
        assertTrue(printed.contains("connected 127.0.0.1:25565") && printed.contains("frame 1"), printed);
    }
}
