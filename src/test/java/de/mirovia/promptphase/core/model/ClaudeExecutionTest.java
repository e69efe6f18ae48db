/*
 * Checks that withResolvedStrings copies every field but swaps in the new prompt and agent,
 * leaving the original alone. Also checks which prompts count as valid and how toString describes
 * an execution.
 */
package de.mirovia.promptphase.core.model;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClaudeExecutionTest {

    @Test
    void withResolvedStringsReplacesPromptAndAgentAndKeepsTheRest() {
        ClaudeExecution original = new ClaudeExecution();
        original.prompt = "Check ${project.basedir}";
        original.agent = "${agent}";
        original.onErrorFail = Boolean.FALSE;
        original.allowedTools = List.of("Read");
        original.disallowedTools = List.of("Bash");
        original.permissionMode = PermissionMode.ACCEPT_EDITS;
        original.maxTurns = 3;
        original.profile = "review";

        // The arguments are used as given; the copy does no placeholder resolution of its own.
        ClaudeExecution copy = original.withResolvedStrings("Check /p", "refactoring-specialist");

        assertEquals("Check /p", copy.prompt);
        assertEquals("refactoring-specialist", copy.agent);
        assertEquals(Boolean.FALSE, copy.onErrorFail);
        assertEquals(List.of("Read"), copy.allowedTools);
        assertEquals(List.of("Bash"), copy.disallowedTools);
        assertEquals(PermissionMode.ACCEPT_EDITS, copy.permissionMode);
        assertEquals(3, copy.maxTurns);
        assertEquals("review", copy.profile);
        // The original keeps its unresolved prompt, which proves a new object was returned.
        assertEquals("Check ${project.basedir}", original.prompt);
    }

    @Test
    void promptValidityAndDescription() {
        ClaudeExecution execution = new ClaudeExecution();
        // Both a null prompt and a whitespace-only prompt are invalid.
        assertFalse(execution.hasValidPrompt());
        execution.prompt = "  ";
        assertFalse(execution.hasValidPrompt());
        execution.agent = " ";
        // The prompt is quoted even when blank, while a blank agent and a null profile are omitted
        // from the description.
        assertEquals("prompt=\"  \"", execution.toString());

        execution.prompt = "Go";
        execution.agent = "a";
        execution.profile = "dev";
        assertTrue(execution.hasValidPrompt());
        // Parts appear in the order prompt, agent, profile, separated by single spaces.
        assertEquals("prompt=\"Go\" agent=a profile=dev", execution.toString());
    }
}
