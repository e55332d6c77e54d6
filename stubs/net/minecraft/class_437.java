/* Stand-in for the game class of this intermediary name: not the game itself, only the members this project calls. */
package net.minecraft;

/** Screen: a size, a font, and the input and close calls the client makes. */
public abstract class class_437 {
    protected final class_2561 title;
    public int field_22789, field_22790;
    protected final class_327 field_22793 = new class_327();

    protected class_437(class_2561 title) { this.title = title; }

    /** Sizes the screen, as the client does when it is set. */
    public void method_25423(int width, int height) { field_22789 = width; field_22790 = height; }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) { }
    public void method_16014(double x, double y) { }
    public boolean method_25402(class_11909 event, boolean doubleClick) { return false; }
    public boolean method_25421() { return true; }

    /** A key press: Esc (256) closes the screen. */
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (key != 256) return false;
        method_25419();
        return true;
    }

    public void method_25419() { class_310.method_1551().method_1507(null); }
}
