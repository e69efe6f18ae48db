/*
 * Checks the argument list CommandBuilder produces. Options come after "-p", "--verbose" and the
 * prompt in a fixed order. Empty or blank values are left out, and maxTurns falls back to the
 * builder's default.
 */
package de.mirovia.promptphase.core.cli;

import de.mirovia.promptphase.core.model.ClaudeExecution;
import de.mirovia.promptphase.core.model.PermissionMode;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommandBuilderTest {

    @Test
    void buildsEveryOptionInOrder() {
        ClaudeExecution entry = new ClaudeExecution();
        entry.prompt = "Refactor it";
        entry.agent = "refactoring-specialist";
        entry.maxTurns = 7;
        entry.allowedTools = List.of("Read", "Grep");
        entry.disallowedTools = List.of("Bash");
        entry.permissionMode = PermissionMode.ACCEPT_EDITS;

        // Tool lists are joined with commas and no spaces, and ACCEPT_EDITS is rendered as the CLI
        // value "acceptEdits"; the entry's 7 beats the default 5.
        assertEquals(List.of("claude", "-p", "--verbose", "Refactor it",
                        "--agent", "refactoring-specialist", "--max-turns", "7",
                        "--allowedTools", "Read,Grep", "--disallowedTools", "Bash",
                        "--permission-mode", "acceptEdits"),
                new CommandBuilder("claude", 5).build(entry));
    }

    @Test
    void maxTurnsFallsBackToDefaultAndEmptyOptionsAreLeftOut() {
        ClaudeExecution entry = new ClaudeExecution();
        entry.prompt = "Go";
        // A blank agent and empty tool lists produce no flags at all.
        entry.agent = " ";
        entry.allowedTools = List.of();
        entry.disallowedTools = List.of();

        assertEquals(List.of("claude", "-p", "--verbose", "Go", "--max-turns", "5"),
                new CommandBuilder("claude", 5).build(entry));
        // A maxTurns of 0 counts as unset, so the default 5 is used again.
        entry.maxTurns = 0;
        assertEquals(List.of("claude", "-p", "--verbose", "Go", "--max-turns", "5"),
                new CommandBuilder("claude", 5).build(entry));
        // When the default is also 0, "--max-turns" is omitted entirely.
        assertEquals(List.of("claude", "-p", "--verbose", "Go"),
                new CommandBuilder("claude", 0).build(entry));
    }
}
