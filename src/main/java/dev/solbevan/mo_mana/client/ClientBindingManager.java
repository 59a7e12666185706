package dev.solbevan.mo_mana.client;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayList;
import java.util.List;

/** The binding gesture: the player picks one known whole rune to bind, or to unbind when bound. */
public final class ClientBindingManager {
    private static boolean binding;

    private ClientBindingManager() {
    }

    public static boolean isBinding() {
        return binding;
    }

    /** Binding opens once every rune is known completely, as the server checks too. */
    public static boolean unlocked() {
        return ClientRuneKnowledge.knowsEveryRune();
    }

    public static void begin() {
        binding = true;
    }

    /** The whole runes the player knows, in registry order. */
    public static List<RuneDefinition> choices() {
        List<RuneDefinition> out = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (ClientRuneKnowledge.knows(rune)) {
                out.add(rune);
            }
        }
        return out;
    }

    /** Asks the server to toggle the rune's binding and ends the gesture. */
    public static void choose(RuneDefinition rune) {
        binding = false;
        NetworkManager.sendToServer(new BindRuneC2SPayload(rune.id()));
    }

    public static void reset() {
        binding = false;
    }
}
