/* Stand-in for Minecraft 1.20.1's World (net.minecraft.class_1937): a dimension key and the entities in it, no blocks. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1937 implements class_1920 {
    public final List<class_1297> entities = new ArrayList<>();
    private class_5321 key;

    protected class_1937(class_2960 dimension) { setDimension(dimension); }
    public class_5321 method_27983() { return key; }
    /** The host's part: the player changes dimension. */
    public void setDimension(class_2960 dimension) { key = new class_5321(dimension); }
    /** Asks the connection to close; the client's disconnect then tears the session down. */
    public void method_8525() {}
}
