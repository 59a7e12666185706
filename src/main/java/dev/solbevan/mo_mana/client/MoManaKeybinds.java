package dev.solbevan.mo_mana.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;

/** The mod's key mappings. */
public final class MoManaKeybinds {
    private static final String CATEGORY = "key.categories.mo_mana";

    /** Opens a composition, and inside one commits or cancels it. */
    public static final KeyMapping COMPOSE = new KeyMapping("key.mo_mana.compose", InputConstants.Type.KEYSYM, 82, CATEGORY);
    /** Binds or unbinds a rune family. */
    public static final KeyMapping BIND = new KeyMapping("key.mo_mana.bind", InputConstants.Type.KEYSYM, 66, CATEGORY);
    public static final KeyMapping HUD_EDITOR = new KeyMapping("key.mo_mana.hud_editor", InputConstants.Type.KEYSYM, 72, CATEGORY);
    /** Charges and releases the held spell. Unbound by default, which hands casting to right-click. */
    public static final KeyMapping CAST = new KeyMapping("key.mo_mana.cast", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), CATEGORY);

    private MoManaKeybinds() {
    }

    public static void register() {
        KeyMappingRegistry.register(COMPOSE);
        KeyMappingRegistry.register(BIND);
        KeyMappingRegistry.register(HUD_EDITOR);
        KeyMappingRegistry.register(CAST);
    }
}
