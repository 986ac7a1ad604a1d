/* Stand-in for Minecraft 1.20.1's Resource (net.minecraft.class_3298): a resource file's contents. */
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class class_3298 {
    private final URL location;

    public class_3298(URL location) { this.location = location; }
    public InputStream method_14482() throws IOException { return location.openStream(); }
}
