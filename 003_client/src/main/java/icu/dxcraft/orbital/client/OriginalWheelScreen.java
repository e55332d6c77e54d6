/*
 * Parses a JSON array of drawing primitives into an immutable list and draws that list each frame
 * inside a pose centred on the screen and shrunk to fit a 320 by 300 layout. replace validates
 * every element before swapping in the new list, so a bad element leaves the previous drawing in
 * place; the constructor calls it once and callers may call it again later. Render stores the
 * current scale, which the pointer handlers reuse to map screen coordinates back into the same
 * centred wheel space before passing them to Input, and closing notifies Input before the normal
 * close runs.
 */
package icu.dxcraft.orbital.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import icu.dxcraft.orbital.client.mixin.OrbitalGuiGraphicsAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4588;
import net.minecraft.class_7923;
import net.minecraft.class_8030;
import net.minecraft.class_9334;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/** Scaled screen that draws wheel primitives read from JSON and reports pointer input. */
public final class OriginalWheelScreen extends class_437 {
    /**
     * Receiver for pointer positions in wheel space and for the close notification; the
     * constructor rejects null.
     */
    private final Input input;
    /**
     * Replaced as a whole by replace and never mutated in place, so render always iterates one
     * complete, immutable set.
     */
    private List<Draw> draws = List.of();
    /**
     * Updated on every render; it starts at 1, so pointer events that arrive before the first
     * frame map without shrinking.
     */
    private float scale = 1f;

    /**
     * pointer receives coordinates relative to the screen centre divided by the scale; button is
     * -1 for plain movement and the event's button value for a press.
     */
    public interface Input {
        void pointer(float x, float y, int button);
        void closed();
    }

    /**
     * points holds x, y, width, height for fill, four flattened x,y pairs for quad, and one x,y
     * anchor for text and item; fields a kind does not use are null, false or 1.
     */
    private record Draw(
            String kind,
            float[] points,
            int colour,
            String text,
            boolean centred,
            class_1799 item,
            float itemScale
    ) {
    }

    /**
     * Validation runs through replace, so a malformed array makes construction throw.
     */
    public OriginalWheelScreen(JsonArray elements, Input input) {
        super(class_2561.method_43470("Orbital Laser"));
        this.input = Objects.requireNonNull(input);
        replace(elements);
    }

    /**
     * Rejects NaN, infinities and magnitudes above 8192, such as 9000 or -8192.5, so every
     * coordinate and scale stays bounded.
     */
    private static float number(JsonElement element) {
        float value = element.getAsFloat();
        if (!Float.isFinite(value) || Math.abs(value) > 8192f) throw new IllegalArgumentException("Original wheel coordinate bound");
        return value;
    }

    /**
     * A missing array, which getAsJsonArray reports as null, or a wrong entry count throws before
     * any entry is read.
     */
    private static float[] numbers(JsonArray array, int length) {
        if (array == null || array.size() != length) throw new IllegalArgumentException("Original wheel shape");
        float[] values = new float[length];
        for (int i = 0; i < length; i++) values[i] = number(array.get(i));
        return values;
    }

    /**
     * The limit counts UTF-16 chars; an absent field makes get return null, and the dereference
     * throws.
     */
    private static String text(JsonObject object, String field, int limit) {
        String value = object.get(field).getAsString();
        if (value.length() > limit) throw new IllegalArgumentException("Original wheel text bound");
        return value;
    }

    /**
     * Builds into a local list and assigns draws only at the end, so any exception keeps the
     * previous primitives. At most 4096 elements are accepted; an empty array is allowed and
     * clears the wheel.
     */
    public void replace(JsonArray elements) {
        if (elements == null || elements.size() > 4096) throw new IllegalArgumentException("Original wheel primitive bound");
        var next = new ArrayList<Draw>(elements.size());
        for (JsonElement raw : elements) {
            JsonObject object = raw.getAsJsonObject();
            String kind = text(object, "kind", 16);
            // The value is read as a long and truncated to int, so 4294901760 becomes 0xffff0000;
            // without the field the colour is opaque white.
            int colour = object.has("colour") ? (int) object.get("colour").getAsLong() : 0xffffffff;
            switch (kind) {
                case "fill" -> {
                    float[] rectangle = numbers(object.getAsJsonArray("rect"), 4);
                    // Width and height may be zero but not negative, so the far corner computed in
                    // render never lies left of or above the origin.
                    if (rectangle[2] < 0f || rectangle[3] < 0f) throw new IllegalArgumentException("Negative wheel rectangle");
                    next.add(new Draw(kind, rectangle, colour, null, false, null, 1f));
                }
                case "quad" -> {
                    JsonArray points = object.getAsJsonArray("points");
                    if (points == null || points.size() != 4) throw new IllegalArgumentException("Original wheel quadrilateral");
                    float[] coordinates = new float[8];
                    // Flattens four [x, y] pairs into x0, y0, x1, y1 and so on, so render and Quad
                    // index each pair as index*2 and index*2+1.
                    for (int index = 0; index < 4; index++) {
                        float[] value = numbers(points.get(index).getAsJsonArray(), 2);
                        coordinates[index * 2] = value[0];
                        coordinates[index * 2 + 1] = value[1];
                    }
                    next.add(new Draw(kind, coordinates, colour, null, false, null, 1f));
                }
                // colour | 0xff000000 forces full alpha, so 0x00ff00 draws opaque green; centred
                // must be present or the read throws.
                case "text" -> next.add(new Draw(kind, numbers(object.getAsJsonArray("at"), 2), colour | 0xff000000,
                        text(object, "text", 1024), object.get("centred").getAsBoolean(), null, 1f));
                case "item" -> {
                    class_2960 name = class_2960.method_60654(text(object, "name", 128));
                    class_2960 model = class_2960.method_60654(text(object, "model", 128));
                    // The item id must be in the minecraft namespace and the model id in the
                    // orbital namespace; anything else throws.
                    if (!name.method_12836().equals("minecraft") || !model.method_12836().equals("orbital")) {
                        throw new IllegalArgumentException("Original wheel asset scope");
                    }
                    class_1799 stack = new class_1799(class_7923.field_41178.method_63535(name));
                    stack.method_57379(class_9334.field_54199, model);
                    // The value first passes the 8192 bound and then must lie in (0, 8], so 0.5 is
                    // accepted while 0 and 9 throw.
                    float itemScale = number(object.get("scale"));
                    if (itemScale <= 0f || itemScale > 8f) throw new IllegalArgumentException("Original wheel item scale");
                    next.add(new Draw(kind, numbers(object.getAsJsonArray("at"), 2), 0xffffffff,
                            null, false, stack, itemScale));
                }
                // An unknown kind aborts the whole replacement instead of being skipped.
                default -> throw new IllegalArgumentException("Unsupported original wheel primitive: " + kind);
            }
        }
        draws = List.copyOf(next);
    }

    /**
     * Render-state element for one single-colour quadrilateral; render computes its bounds and
     * scissor and hands it to the GUI state.
     */
    private record Quad(
            Matrix3x2f transform,
            float[] points,
            int colour,
            class_8030 bounds,
            class_8030 scissor
    ) implements class_11244 {
        @Override public RenderPipeline comp_4055() {
            return class_10799.field_56879;
        }

        @Override public class_11231 comp_4056() {
            return class_11231.method_70899();
        }

        /**
         * Emits the corners in the order given in the JSON, each transformed by the pose captured
         * when the element was built.
         */
        @Override public void method_70917(class_4588 consumer) {
            for (int index = 0; index < 4; index++) {
                consumer.method_70815(transform, points[index * 2], points[index * 2 + 1]).method_39415(colour);
            }
        }

        @Override public class_8030 comp_4274() {
            return bounds;
        }

        @Override public class_8030 comp_4069() {
            return scissor;
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Shrinks to fit a 320 by 300 area but never enlarges; a 480 by 270 screen gives min(1,
        // 1.5, 0.9) = 0.9.
        scale = Math.min(1f, Math.min(field_22789 / 320f, field_22790 / 300f));
        Matrix3x2fStack pose = graphics.method_51448();
        pose.pushMatrix();
        // Moving the origin to the screen centre makes every primitive coordinate an offset from
        // the middle of the screen.
        pose.translate(field_22789 / 2f, field_22790 / 2f).scale(scale);
        // finally pops the pushed matrix even if a draw throws, keeping the pose stack balanced
        // for later drawing.
        try {
            for (Draw draw : draws) {
                switch (draw.kind) {
                    // Corners are rounded after width and height are added, so rect [1.4, 2, 3.4,
                    // 1] fills from (1, 2) to (5, 3).
                    case "fill" -> graphics.method_25294(Math.round(draw.points[0]), Math.round(draw.points[1]),
                            Math.round(draw.points[0] + draw.points[2]), Math.round(draw.points[1] + draw.points[3]),
                            draw.colour);
                    case "quad" -> {
                        // Axis-aligned box of the four corners; the start is floored and the size
                        // is ceiled plus one so every corner pixel is covered, then the box is
                        // transformed by the pose.
                        float minimumX = Math.min(Math.min(draw.points[0], draw.points[2]), Math.min(draw.points[4], draw.points[6]));
                        float maximumX = Math.max(Math.max(draw.points[0], draw.points[2]), Math.max(draw.points[4], draw.points[6]));
                        float minimumY = Math.min(Math.min(draw.points[1], draw.points[3]), Math.min(draw.points[5], draw.points[7]));
                        float maximumY = Math.max(Math.max(draw.points[1], draw.points[3]), Math.max(draw.points[5], draw.points[7]));
                        var bounds = new class_8030((int) Math.floor(minimumX),
                                (int) Math.floor(minimumY), (int) Math.ceil(maximumX - minimumX) + 1,
                                (int) Math.ceil(maximumY - minimumY) + 1);
                        // Scissor spans the full screen size from the origin; new Matrix3x2f
                        // copies the pose so later pushes and pops on the stack do not change the
                        // submitted transform.
                        var scissor = new class_8030(0, 0, field_22789, field_22790);
                        ((OrbitalGuiGraphicsAccessor) graphics).dxorbital$state().method_70919(
                                new Quad(new Matrix3x2f(pose), draw.points, draw.colour, bounds.method_71523(pose), scissor));
                    }
                    // Centred text shifts left by half its pixel width using integer division, so
                    // text 41 pixels wide anchored at x 0 starts at -20.
                    case "text" -> graphics.method_51433(field_22793, draw.text,
                            Math.round(draw.points[0]) - (draw.centred ? field_22793.method_1727(draw.text) / 2 : 0),
                            Math.round(draw.points[1]), draw.colour, true);
                    case "item" -> {
                        // A nested matrix keeps this item's translate and scale from leaking into
                        // later primitives.
                        pose.pushMatrix();
                        pose.translate(draw.points[0], draw.points[1]).scale(draw.itemScale);
                        // Drawn at the local origin, which the translate has moved to the anchor.
                        graphics.method_51427(draw.item, 0, 0);
                        pose.popMatrix();
                    }
                }
            }
        } finally {
            pose.popMatrix();
        }
        // Footer lines come after the pop, so they use unscaled screen coordinates, centred
        // horizontally and 23 and 12 pixels above the bottom edge.
        graphics.method_25300(field_22793,
                "Выбери удар · ПКМ — следующая страница · Esc — выйти",
                field_22789 / 2, field_22790 - 23, 0xffffffff);
        graphics.method_25300(field_22793,
                "Тест: только свет и звук. Запуск после выбора: /orbital fire",
                field_22789 / 2, field_22790 - 12, 0xffddd6c4);
    }

    @Override
    public void method_16014(double x, double y) {
        // Inverse of the render transform: subtract the centre, then divide by the last rendered
        // scale. With width 480 and scale 0.9, x 330 maps to (330 - 240) / 0.9 = 100.
        input.pointer((float) ((x - field_22789 / 2.0) / scale), (float) ((y - field_22790 / 2.0) / scale), -1);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Uses the same mapping as movement and passes the pressed button through; returning true
        // reports every press as handled.
        input.pointer((float) ((event.comp_4798() - field_22789 / 2.0) / scale),
                (float) ((event.comp_4799() - field_22790 / 2.0) / scale), event.method_74245());
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Input is notified before the base close runs.
        input.closed();
        super.method_25419();
    }
}
