package de.mirovia.promptphase.core.cli;

import de.mirovia.promptphase.core.model.ClaudeExecution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds Claude CLI command-line arguments from {@link ClaudeExecution} configurations.
 *
 * <p>Constructs the full Claude CLI invocation including executable, prompt, agent selection,
 * and all configured flags like --max-turns, --allowedTools, --disallowedTools, --permission-mode.
 */
public record CommandBuilder(String claudeExecutable, int defaultMaxTurns) {

    /**
     * Builds the complete Claude CLI command for the given configuration.
     *
     * <p>The command follows the pattern:
     * {@code <executable> -p --verbose <prompt> [--agent <name>] [--max-turns <n>]
     *  [--allowedTools <tools>] [--disallowedTools <tools>] [--permission-mode <mode>]}
     *
     * <p>Optional arguments are omitted if not configured or set to empty/zero values.
     * Multiple tools are joined with commas without spaces.
     *
     * @param entry the Claude execution configuration
     * @return an unmodifiable list of command arguments ready for ProcessBuilder
     */
    public List<String> build(ClaudeExecution entry) {
        List<String> cmd = new ArrayList<>();

        cmd.add(claudeExecutable);  // Executable

        cmd.add("-p");              // Prompt flag
        cmd.add("--verbose");       // Verbose output
        // ProcessBuilder hands each list element to the process as is, without a shell, so the
        // prompt needs no quotes to stay one argument.
        cmd.add(entry.prompt);      // Prompt value

        if (entry.agent != null && !entry.agent.isBlank()) {     // Agent (optional)
            cmd.add("--agent");
            cmd.add(entry.agent);
        }

        // A null or non-positive entry value falls back to the default; e.g. entry 0 with default
        // 10 emits "--max-turns 10", and both 0 omit the flag, so an entry cannot switch off a
        // positive default.
        int effectiveMaxTurns = entry.maxTurns != null && entry.maxTurns > 0 ? entry.maxTurns : defaultMaxTurns;
        if (effectiveMaxTurns > 0) {                              // Max turns (or default)
            cmd.add("--max-turns");
            cmd.add(String.valueOf(effectiveMaxTurns));
        }

        // Tools are joined without spaces, e.g. ["Read", "Edit"] becomes "Read,Edit"; an empty
        // list omits the flag just like null.
        if (entry.allowedTools != null && !entry.allowedTools.isEmpty()) {   // Allowed tools
            cmd.add("--allowedTools");
            cmd.add(String.join(",", entry.allowedTools));
        }

        if (entry.disallowedTools != null && !entry.disallowedTools.isEmpty()) {  // Disallowed tools
            cmd.add("--disallowedTools");
            cmd.add(String.join(",", entry.disallowedTools));
        }

        // Any non-null mode is emitted using its cliValue; there is no blank check here.
        if (entry.permissionMode != null) {           // Permission mode
            cmd.add("--permission-mode");
            cmd.add(entry.permissionMode.cliValue);
        }

        // Callers get a read-only view; adding arguments means copying the list first.
        return Collections.unmodifiableList(cmd);
    }
}
