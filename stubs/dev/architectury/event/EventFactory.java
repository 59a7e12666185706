// Stand-in for Architectury API 13 dev.architectury.event.EventFactory (host library, not its code): only the members mo_mana's events need.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** Every listener is called, in order; the invoker returns nothing. */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return of(typeGetter, listeners -> (proxy, method, args) -> {
            for (T listener : listeners) invoke(listener, method, args);
            return null;
        });
    }

    /** Listeners are called in order until one returns a result that is not a pass. */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return of(typeGetter, listeners -> (proxy, method, args) -> {
            for (T listener : listeners) {
                EventResult result = (EventResult) invoke(listener, method, args);
                if (result.interruptsFurtherEvaluation()) return result;
            }
            return EventResult.pass();
        });
    }

    /** As {@link #createEventResult}, for listeners returning a {@link CompoundEventResult}. */
    @SafeVarargs
    public static <T> Event<T> createCompoundEventResult(T... typeGetter) {
        return of(typeGetter, listeners -> (proxy, method, args) -> {
            for (T listener : listeners) {
                CompoundEventResult<?> result = (CompoundEventResult<?>) invoke(listener, method, args);
                if (result.interruptsFurtherEvaluation()) return result;
            }
            return CompoundEventResult.pass();
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Event<T> of(T[] typeGetter, Function<List<T>, InvocationHandler> handler) {
        // Only the array's component type is used; elements passed in are ignored, where
        // Architectury throws when the array is not empty.
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return new EventImpl<>(type, handler);
    }

    private static Object invoke(Object listener, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static final class EventImpl<T> implements Event<T> {
        private final List<T> listeners = new ArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        EventImpl(Class<T> type, Function<List<T>, InvocationHandler> handler) {
            this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "EventInvoker[" + type.getName() + "]";
                    };
                }
                // A snapshot, so a listener that registers another does not disturb this call.
                return handler.apply(List.copyOf(listeners)).invoke(proxy, method, args);
            });
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
