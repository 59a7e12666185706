// Stand-in for the mod loader's Mixin global properties (host program, not its code): a plain static map.
package standin.weave;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class WeaveProperties implements IGlobalPropertyService {

    /**
     * Record equality compares the name, so two keys resolved from the same name find the same
     * stored value.
     */
    private record Key(String name) implements IPropertyKey {}

    private static final Map<IPropertyKey, Object> VALUES = new HashMap<>();

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key) { return (T) VALUES.get(key); }

    @Override public void setProperty(IPropertyKey key, Object value) { VALUES.put(key, value); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) VALUES.getOrDefault(key, defaultValue); }

    @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = VALUES.get(key);
        return value == null ? defaultValue : value.toString();
    }
}
