package de.mirovia.promptphase.core.model;

/**
 * Permission mode for Claude Code execution.
 *
 * <ul>
 *   <li>{@link #DEFAULT} – maps to {@code "default"}.</li>
 *   <li>{@link #ACCEPT_EDITS} – maps to {@code "acceptEdits"}.</li>
 *   <li>{@link #BYPASS_PERMISSIONS} – maps to {@code "bypassPermissions"}.</li>
 * </ul>
 */
public enum PermissionMode {

    /**
     * The CLI receives cliValue, not the constant name, so these spellings must match its accepted
     * values exactly.
     */
    DEFAULT("default"),

    ACCEPT_EDITS("acceptEdits"),

    BYPASS_PERMISSIONS("bypassPermissions");

    /** The string value passed to the Claude Code CLI. */
    public final String cliValue;

    PermissionMode(String cliValue) {
        this.cliValue = cliValue;
    }
}
