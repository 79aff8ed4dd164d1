package com.pelvilor.ryzergen.client.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds styled text whose concept words carry their icon.
 *
 * <p>The markup — {@code <b>bold</b>}, {@code <n>number</n>}, {@code <i>italic</i>},
 * {@code <k>keycap</k>}, concept tags such as {@code <power>word</power>} (or
 * {@code <power->word</power->} without the icon) — and the token {@code {power}}, which is
 * replaced by the translated concept word, are all resolved here.</p>
 */
public final class RichText {
    private static final ResourceLocation ICONS = ResourceLocation.fromNamespaceAndPath("ryzergen", "icons");
    /**
     * Group 1 is a {token}; otherwise group 2 is the tag, group 3 an optional "-", and group 4 the
     * body. The closing tag must repeat both via \2\3. The lazy body does not nest, and without
     * DOTALL a body spanning a newline is left as plain text.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{([a-z_]+)}|<([a-z]+)(-?)>(.*?)</\\2\\3>");

    private static final int WHITE = 0xFFFFFF;
    private static final int INK = 0x1E2226;
    private static final int NOTE_DARK = 0x6E747C;
    private static final int NOTE_LIGHT = 0x5A6068;
    private static final int BRACKET = 0x8A9098;

    private RichText() {}

    /** Default parse — dark plates. */
    public static MutableComponent parse(String text) {
        return parse(text, false);
    }

    /** Parses the markup ({@code <b>}, {@code <n>}, {@code <power>}, {@code {power}}). */
    public static MutableComponent parse(String text, boolean light) {
        MutableComponent out = Component.empty();
        Matcher m = TOKEN.matcher(text);
        int from = 0;
        while (m.find()) {
            // Text between matches is appended unstyled.
            if (m.start() > from) out.append(Component.literal(text.substring(from, m.start())));
            if (m.group(1) != null) {
                Term t = Term.WORDS.get(m.group(1));
                String word = Language.getInstance().getOrDefault("term.ryzergen." + m.group(1));
                // Unknown token names stay literal, braces included.
                out.append(t == null ? Component.literal(m.group()) : term(t, word, light));
            } else {
                // An empty dash group means the icon is shown; "<power->" omits it.
                out.append(tagged(m.group(2), m.group(4), light, m.group(3).isEmpty()));
            }
            from = m.end();
        }
        // Appends whatever follows the last match.
        if (from < text.length()) out.append(Component.literal(text.substring(from)));
        return out;
    }

    /** {@link #parse} over a localised template — positional arguments allowed. */
    public static MutableComponent tr(String key, Object... args) {
        return parse(format(key, args), false);
    }

    /** {@link #tr} on a light plate. */
    public static MutableComponent trLight(String key, Object... args) {
        return parse(format(key, args), true);
    }

    /** Whether a translation exists for {@code key}. */
    public static boolean has(String key) {
        return Language.getInstance().has(key);
    }

    /** The icon rendered in its own colour (not bold), then the coloured word. */
    public static MutableComponent term(Term t, String text, boolean light) {
        return term(t, text, light, true);
    }

    /** Shared tail: optional unbolded icon + coloured word (used by both tokens and tags). */
    private static MutableComponent term(Term t, String text, boolean light, boolean withIcon) {
        // Light plates use the darker light-plate variant.
        int c = light ? t.light : t.dark;
        MutableComponent out = Component.empty();
        // Bold is explicitly off on the icon, so it stays unbolded even under a bold parent style.
        if (withIcon) out.append(Component.literal(t.icon()).withStyle(
            Style.EMPTY.withFont(ICONS).withColor(c).withBold(false)));
        return out.append(Component.literal(text).withStyle(Style.EMPTY.withColor(c)));
    }

    private static MutableComponent tagged(String tag, String text, boolean light, boolean withIcon) {
        // Concept tags are checked before b/n/k/i and match lower-cased enum names.
        Term resource = Term.byTag(tag);
        if (resource != null) return term(resource, text, light, withIcon);
        return switch (tag) {
            // <b> and <n> both set only a colour; neither sets bold.
            case "n", "b" -> Component.literal(text)
                .withStyle(Style.EMPTY.withColor(light ? INK : WHITE));
            case "k" -> Component.empty()
                .append(Component.literal("[").withStyle(Style.EMPTY.withColor(BRACKET)))
                .append(Component.literal(text).withStyle(Style.EMPTY.withColor(light ? INK : WHITE)))
                .append(Component.literal("]").withStyle(Style.EMPTY.withColor(BRACKET)));
            case "i" -> Component.literal(text)
                .withStyle(Style.EMPTY.withColor(light ? NOTE_LIGHT : NOTE_DARK).withItalic(true));
            // An unknown tag is rebuilt literally, without its dash.
            default -> Component.literal("<" + tag + ">" + text + "</" + tag + ">");
        };
    }

    private static String format(String key, Object... args) {
        String raw = Language.getInstance().getOrDefault(key);
        // With no arguments, "%%" is collapsed to "%" to match what String.format would have
        // produced.
        if (args.length == 0) return raw.replace("%%", "%");
        Object[] plainArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Components become plain strings, so their styles are lost. Because the formatted
            // result is parsed again, markup inside argument text is interpreted too.
            plainArgs[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            // A template that does not fit the arguments is returned raw rather than throwing.
            return String.format(raw, plainArgs);
        } catch (RuntimeException ex) {
            return raw;
        }
    }
}
