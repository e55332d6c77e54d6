/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Section render dispatcher: holds a buffer pool in field_46907. */
public class class_846 {
    private Object field_46907;

    public class_846(Object pool) { this.field_46907 = pool; }
}
