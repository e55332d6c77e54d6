/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Option instance holding one value. */
public class class_7172<T> {
    private final T value;

    public class_7172(T value) { this.value = value; }

    public T method_41753() { return value; }
}
