/*
 * Checked exception for failures, so callers must catch or declare it; it optionally wraps a
 * cause.
 */
package de.mirovia.promptphase.core.model;

/**
 * Checked exception for PromptPhase-related failures.
 */
public class PromptPhaseException extends Exception {

    public PromptPhaseException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure's stack trace stays attached.
     */
    public PromptPhaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
