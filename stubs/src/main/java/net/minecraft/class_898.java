/* Stand-in for Minecraft 1.20.1's EntityRenderDispatcher (net.minecraft.class_898): poses players and records each draw. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class class_898 {
    private final class_591 wide = new class_591(), slim = new class_591();
    /** One line for each entity drawn since the host last cleared it. */
    public final List<String> drawn = new ArrayList<>();

    /**
     * Records one text line per call and draws nothing, unlike Minecraft, which renders the
     * entity; the passed position, yaw, matrices, consumers and light are ignored.
     */
    public void method_3954(class_1297 entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices,
        class_4597 consumers, int light) {
        String at = String.format(Locale.ROOT, "at %.2f %.2f %.2f", entity.method_23317(), entity.method_23318(), entity.method_23321());
        String line = entity.type + " " + at;
        if (entity instanceof class_742 player) {
            String model = player.method_3121();
            class_2960 skin = player.method_3117();
            class_591 pose = model.equals("slim") ? slim : wide;
            pose.method_17087(player, player.field_42108.position(), player.field_42108.speed(), player.age + tickDelta,
                player.field_6241 - player.field_6283, player.method_36455());
            line = String.format(Locale.ROOT, "player %s %s skin=%s model=%s arm=%s sleeve=%s hp=%.1f hand=%s gear=%s",
                player.method_7334().getName(), at, skin, model, angles(pose.field_3401), angles(pose.field_3486),
                player.method_6032(), player.activeHand() == null ? "none" : player.activeHand() == class_1268.field_5808 ? "main" : "off",
                player.equipment());
        }
        drawn.add(line);
    }

    private static String angles(class_630 part) {
        return String.format(Locale.ROOT, "%.3f,%.3f,%.3f", part.field_3654, part.field_3675, part.field_3674);
    }
}
