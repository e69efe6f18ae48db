package de.mirovia.promptphase.core.logging;

import java.util.function.Consumer;

/**
 * Lightweight logging façade for the promptphase library.
 * Routes messages of each level to its own consumer.
 *
 * <p>Construct via {@link #of} or {@link #noop()} (silent use).
 */
public record PromptPhaseLogger(
        Consumer<String> info,
        Consumer<String> warn,
        Consumer<String> error,
        Consumer<String> debug) {

    public static PromptPhaseLogger of(
            Consumer<String> info,
            Consumer<String> warn,
            Consumer<String> error,
            Consumer<String> debug) {
        return new PromptPhaseLogger(info, warn, error, debug);
    }

    /**
     * All four levels share one discarding consumer, so messages at every level are dropped.
     */
    public static PromptPhaseLogger noop() {
        Consumer<String> sink = s -> {};
        return new PromptPhaseLogger(sink, sink, sink, sink);
    }

    /**
     * Messages pass through unchanged; the "[promptphase]" prefix is added by callers.
     */
    public void logInfo(String message)  { info.accept(message); }
    public void logWarn(String message)  { warn.accept(message); }
    public void logError(String message) { error.accept(message); }
    public void logDebug(String message) { debug.accept(message); }
}
