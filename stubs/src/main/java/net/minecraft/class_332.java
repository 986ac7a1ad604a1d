/* Stand-in for Minecraft 1.20.1's DrawContext (net.minecraft.class_332): records the texts drawn on the HUD. */
package net.minecraft;

import java.util.List;

public class class_332 {
    private final List<String> texts;

    public class_332(List<String> texts) { this.texts = texts; }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        texts.add(text);
        return x + renderer.width(text);
    }
}
