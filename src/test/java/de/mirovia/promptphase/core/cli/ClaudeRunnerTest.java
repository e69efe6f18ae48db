/*
 * Runs ClaudeRunner against real processes, either a stub CLI or a shell script that always fails.
 * It checks the working directory, the argument order, how stderr is routed, and how an entry's
 * onErrorFail interacts with the runner-wide failure flag. It also checks the error raised for a
 * missing executable.
 */
package de.mirovia.promptphase.core.cli;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.ClaudeExecution;
import de.mirovia.promptphase.core.model.PromptPhaseException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClaudeRunnerTest {

    @TempDir
    Path workDir;

    private final List<String> info = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Info, warnings and the last sink go to info; only the third sink feeds errors.
     */
    private final PromptPhaseLogger logger = PromptPhaseLogger.of(info::add, info::add, errors::add, info::add);
    private final ClaudeExecution entry = new ClaudeExecution();
    private String failing;

    @BeforeEach
    void setUp() throws Exception {
        entry.prompt = "Refactor the code";
        Path script = workDir.resolve("failing-claude");
        // The script writes one line to stderr and exits with 3.
        Files.writeString(script, "#!/bin/sh\necho broken >&2\nexit 3\n");
        // The assertion guards setup: a script that is not executable would fail for a reason
        // other than its exit code.
        assertTrue(script.toFile().setExecutable(true));
        failing = script.toString();
    }

    private void run(String executable, boolean failOnError) throws PromptPhaseException {
        new ClaudeRunner(workDir.toFile(), executable, 5, failOnError, logger).run(entry);
    }

    @Test
    void runsTheCliInTheWorkDirectoryAndLogsItsOutput() throws Exception {
        // The stub's path is resolved against the build's working directory; judging by the
        // assertion, it echoes its working directory and arguments one per line.
        run(Path.of("stubs/claude").toAbsolutePath().toString(), true);

        String output = String.join("\n", info);
        // toRealPath is used because the process reports its resolved directory. The trailing "5"
        // comes from the runner default, since the entry sets no maxTurns.
        assertTrue(output.contains(workDir.toRealPath() + "\n-p\n--verbose\nRefactor the code\n--max-turns\n5"), output);
        assertTrue(errors.isEmpty());
    }

    @Test
    void nonZeroExitFollowsTheFailurePolicy() {
        assertThrows(PromptPhaseException.class, () -> run(failing, true));
        // The stderr line reaches errors as one entry, newline included.
        assertEquals(List.of("broken\n"), errors);

        // false on the entry overrides the runner's true.
        entry.onErrorFail = false;
        assertDoesNotThrow(() -> run(failing, true));

        entry.onErrorFail = true;
        // true on the entry overrides the runner's false.
        assertThrows(PromptPhaseException.class, () -> run(failing, false));
    }

    @Test
    void missingExecutableFailsNamingThePath() {
        PromptPhaseException e = assertThrows(PromptPhaseException.class,
                () -> run(workDir.resolve("no-such-claude").toString(), false));
        // The message points the user at the PATH when the executable cannot be started.
        assertTrue(e.getMessage().contains("on the PATH"));
    }
}
