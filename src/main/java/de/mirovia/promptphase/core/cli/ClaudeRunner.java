package de.mirovia.promptphase.core.cli;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.ClaudeExecution;
import de.mirovia.promptphase.core.model.PromptPhaseException;

import java.io.File;
import java.util.List;

/**
 * Executes Claude CLI commands for {@link ClaudeExecution} configurations.
 *
 * <p>Orchestrates {@link CommandBuilder} and {@link ProcessExecutor} to provide
 * a clean interface for plugin goals without process execution logic.
 */
public class ClaudeRunner {

    private final CommandBuilder commandBuilder;
    private final ProcessExecutor processExecutor;
    private final boolean failOnError;

    /**
     * @param workDir          the working directory in which Claude CLI is executed
     * @param claudeExecutable the Claude CLI executable
     * @param defaultMaxTurns  the default value for {@code --max-turns} (0 = disabled)
     * @param failOnError      whether a failure should terminate the build
     * @param logger           the logger for process output
     */
    public ClaudeRunner(File workDir, String claudeExecutable, int defaultMaxTurns, boolean failOnError, PromptPhaseLogger logger) {
        // Each runner owns its own builder and executor; defaultMaxTurns applies to every entry
        // that gives no positive maxTurns.
        this.commandBuilder = new CommandBuilder(claudeExecutable, defaultMaxTurns);
        this.processExecutor = new ProcessExecutor(workDir, logger);
        this.failOnError = failOnError;
    }

    /**
     * Executes a Claude CLI command for the given configuration entry.
     *
     * <p>Builds the CLI command from the entry, executes it, and applies goal-level
     * error handling: if the exit code is non-zero and failure is enabled
     * (goal-wide or entry-specific), a PromptPhaseException is thrown.
     *
     * @param entry the Claude CLI execution configuration
     * @throws PromptPhaseException if the process cannot be started, is interrupted,
     *                              or exits with a non-zero exit code after failures are enabled
     */
    public void run(ClaudeExecution entry) throws PromptPhaseException {
        List<String> command = commandBuilder.build(entry);
        // A start failure or interruption throws from execute before the failure settings below
        // are read, so those cases fail regardless of failOnError.
        int exitCode = processExecutor.execute(command);

        // Determine whether to fail: entry-specific setting overrides goal-wide default
        boolean shouldFail = (entry.onErrorFail != null) ? entry.onErrorFail : failOnError;

        // Apply error handling: fail build on non-zero exit if enabled
        if (exitCode != 0 && shouldFail) {
            // A null onErrorFail falls back to failOnError; e.g. failOnError=true with
            // onErrorFail=false lets exit code 2 pass, leaving only the executor's exit-code log
            // line. Non-zero exits that do not fail return normally.
            throw new PromptPhaseException(
                "[promptphase] Claude CLI exited with non-zero exit code: " + exitCode + ". " +
                "Set failOnError=false to suppress this failure."
            );
        }
    }
}
