// Stand-in for Minecraft's host class: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style value) {
        style = value;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /** This component's own text, without its siblings: translated and formatted as the language file says. */
    public String ownString() {
        if (key == null) return literal;
        String template = Language.getInstance().getOrDefault(key);
        if (args.length == 0) return template;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(template, plain);
        } catch (RuntimeException badTemplate) {
            return template;
        }
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownString());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String toString() {
        // Gives the plain text in this stub, unlike Minecraft, whose toString gives a debug form
        // of contents, style and siblings.
        return getString();
    }
}
