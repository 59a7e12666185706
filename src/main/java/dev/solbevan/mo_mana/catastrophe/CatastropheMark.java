package dev.solbevan.mo_mana.catastrophe;

import java.util.function.Supplier;

/**
 * Marks the code running on behalf of a struck cast, so effects and payloads sent meanwhile can
 * show the catastrophe. The innermost mark wins; the outer one returns afterwards.
 */
public final class CatastropheMark {
    private static boolean active;

    private CatastropheMark() {
    }

    public static boolean active() {
        return active;
    }

    public static <T> T during(boolean strikes, Supplier<T> body) {
        boolean outer = active;
        active = strikes;
        try {
            return body.get();
        } finally {
            active = outer;
        }
    }

    public static void during(boolean strikes, Runnable body) {
        during(strikes, () -> {
            body.run();
            return null;
        });
    }
}
