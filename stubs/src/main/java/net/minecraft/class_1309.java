/* Stand-in for Minecraft 1.20.1's LivingEntity (net.minecraft.class_1309): health, equipment, active hand, hand swing, limbs. */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    /** Ticks of one hand swing. */
    static final int SWING_TICKS = 6;
    public float field_6283, field_6220, field_6241, field_6259;
    public final class_8080 field_42108 = new class_8080();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health = 20.0F;
    private class_1268 activeHand;
    private boolean swinging;
    private int swingTicks;
    private float swing, lastSwing;

    protected class_1309(class_1937 world, String type) { super(world, type); }

    public float method_6032() { return health; }
    /**
     * Clamped to 0 through 20 here, where the game clamps to the entity's max health attribute.
     */
    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(20.0F, health)); }
    public void method_6019(class_1268 hand) { activeHand = hand; }
    public void method_6075() { activeHand = null; }
    public class_1268 activeHand() { return activeHand; }
    /**
     * True here as soon as the active hand holds a shield, while the game also needs the shield to
     * have been in use for five ticks.
     */
    public boolean method_6039() {
        return activeHand != null && method_6118(activeHand == class_1268.field_5808 ? class_1304.MAINHAND : class_1304.OFFHAND)
            .method_7909() == class_7923.field_41178.method_10223(new class_2960("minecraft", "shield"));
    }
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, new class_1799(class_7923.field_41178.method_10223(new class_2960("minecraft", "air"))));
    }
    public class_1799 method_6047() { return method_6118(class_1304.MAINHAND); }
    @Override public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public Map<class_1304, class_1799> equipment() { return equipment; }
    /** A swing starts over, from the next tick on. */
    public void method_6104(class_1268 hand) {
        // This stub always restarts the swing and ignores the hand, while the game restarts only
        // past half a swing and records the hand.
        swingTicks = -1;
        swinging = true;
    }
    public float method_6055(float tickDelta) {
        float delta = swing - lastSwing;
        if (delta < 0.0F) delta += 1.0F;
        return lastSwing + delta * tickDelta;
    }
    /** The host's part: the swing stands at progress. */
    public void setSwing(float progress) { swing = lastSwing = progress; }
    @Override public void method_5773() {
        super.method_5773();
        lastSwing = swing;
        if (swinging && ++swingTicks >= SWING_TICKS) {
            swingTicks = 0;
            swinging = false;
        }
        swing = swinging ? (float) swingTicks / SWING_TICKS : 0.0F;
    }
}
