// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.contents.TranslatableContents (host program, not its code).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jetbrains.annotations.Nullable;

/** A translation key with its arguments; the text is the translation with %s / %1$s filled in. */
public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    @Nullable private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public String resolve() {
        String format = fallback != null ? Language.getInstance().getOrDefault(key, fallback) : Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int next = 0;
        int pos = 0;
        try {
            while (m.find(pos)) {
                out.append(format, pos, m.start());
                pos = m.end();
                if ("%".equals(m.group(2)) && "%%".equals(m.group())) {
                    out.append('%');
                } else if ("s".equals(m.group(2))) {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    Object arg = args[index];
                    // A Component argument is flattened to its plain text in this stub, unlike
                    // Minecraft, which inserts the component itself so that its style is kept.
                    out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
                } else {
                    return format;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return format;
        }
        return out.append(format.substring(pos)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
