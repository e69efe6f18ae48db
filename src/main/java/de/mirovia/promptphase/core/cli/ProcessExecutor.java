package de.mirovia.promptphase.core.cli;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.PromptPhaseException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Executes Claude CLI processes with stream handling.
 *
 * <p>Runs the constructed command, captures stdout/stderr, and returns the exit code.
 * Handles I/O draining to prevent process blocking and reports errors via logger.
 */
public class ProcessExecutor {

    private final File workDir;
    private final PromptPhaseLogger logger;

    /**
     * @param workDir the directory in which the Claude CLI process is executed
     * @param logger  the logger used for process output
     */
    public ProcessExecutor(File workDir, PromptPhaseLogger logger) {
        this.workDir = workDir;
        this.logger = logger;
    }

    /**
     * Executes the Claude CLI with the given command.
     *
     * <p>The process inherits the environment (including ANTHROPIC_API_KEY) from the
     * parent process. Stdin is closed immediately to prevent blocking.
     * Stdout and stderr are logged to the configured logger.
     *
     * @param command the command to execute (executable + arguments)
     * @return the process exit code (0 = success)
     * @throws PromptPhaseException if the process cannot be started or is interrupted
     */
    public int execute(List<String> command) throws PromptPhaseException {
        // The full command, prompt included, is logged at info level before the process starts.
        logger.logInfo("[promptphase] Executing: " + String.join(" ", command));

        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.directory(workDir);

            // Inherit environment (includes ANTHROPIC_API_KEY); also set PATH explicitly
            pb.environment().put("PATH", System.getenv("PATH"));
            String apiKey = System.getenv("ANTHROPIC_API_KEY");
            if (apiKey != null) {
                pb.environment().put("ANTHROPIC_API_KEY", apiKey);
            }

            // start throws IOException when the executable cannot be found, which is reported with
            // the PATH hint below.
            Process process = pb.start();

            // Drain stdout and stderr in parallel to prevent process blocking while waiting for exit
            CompletableFuture<String> stdoutFuture = CompletableFuture.supplyAsync(() -> {
                try {
                    // Reading to the end buffers the whole stream in memory, so output is logged
                    // only after the process exits. An IOException wrapped here surfaces as
                    // ExecutionException in drainStreams.
                    return new String(process.getInputStream().readAllBytes());
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            });

            CompletableFuture<String> stderrFuture = CompletableFuture.supplyAsync(() -> {
                try {
                    return new String(process.getErrorStream().readAllBytes());
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            });

            // Close stdin to prevent blocking (non-interactive use)
            process.getOutputStream().close();

            // Both readers are already running, so a full stdout or stderr pipe cannot stall the
            // child while this waits.
            int exitCode;
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException e) {
                // The CLI must not outlive an interrupted wait.
                process.destroy();
                throw e;
            }

            // Log the process outcome and stream the buffered output
            logger.logInfo("[promptphase] Claude CLI exited with code: " + exitCode);
            // Stdout is logged before stderr, each as one block, so their interleaving during the
            // run is not preserved.
            drainStreams(stdoutFuture, stderrFuture);

            return exitCode;
        } catch (IOException e) {
            throw new PromptPhaseException(
                "[promptphase] Failed to start Claude CLI. Verify that the executable is installed and on the PATH. " +
                "Cause: " + e.getMessage(), e
            );
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new PromptPhaseException(
                "[promptphase] Interrupted while waiting for Claude CLI to complete.", e
            );
        }
    }

    /**
     * Waits for the captured stdout/stderr contents to become available,
     * then logs each stream once. Has no effect on the process outcome.
     */
    private void drainStreams(CompletableFuture<String> stdoutFuture, CompletableFuture<String> stderrFuture) {
        try {
            // An ExecutionException here carries the RuntimeException from a reader; it is only
            // logged, and the exit code already obtained is still returned.
            String stdout = stdoutFuture.get();  // Block until all stdout is read
            String stderr = stderrFuture.get();

            if (stdout != null && !stdout.isEmpty()) {
                logger.logInfo(stdout);
            }
            if (stderr != null && !stderr.isEmpty()) {
                logger.logError(stderr);
            }
        } catch (InterruptedException e) {
            // Interruption ends logging early, so stderr may go unlogged; the flag is restored for
            // the caller.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.logError("[promptphase] Stream reading error: " + e.getMessage());
        }
    }
}
