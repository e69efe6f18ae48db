/*
 * Checks memory initialization for a single agent file. It creates "<name>.memory/MEMORY.md" next
 * to a Markdown agent, skips other extensions, and never overwrites a memory file that already
 * exists.
 */
package de.mirovia.promptphase.core.agent;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentMemoryInitializerTest {

    @TempDir
    Path agents;

    private final AgentMemoryInitializer initializer = new AgentMemoryInitializer(PromptPhaseLogger.noop());

    @Test
    void agentGetsMemoryWithItsHeading() throws Exception {
        // The agent file itself is never created, so the heading and name are derived from the
        // file name alone.
        initializer.initialize(agents.resolve("refactoring-specialist.md").toFile());

        String memory = Files.readString(agents.resolve("refactoring-specialist.memory/MEMORY.md"));
        // "refactoring-specialist" becomes "Refactoring specialist": the hyphen turns into a space
        // and the first letter is capitalised.
        assertTrue(memory.startsWith("# Refactoring specialist Agent Memory\n"));
        assertTrue(memory.contains("Agent: `refactoring-specialist.md`"));
    }

    @Test
    void nonMarkdownNameIsSkipped() throws Exception {
        initializer.initialize(agents.resolve("notes.txt").toFile());

        try (var created = Files.list(agents)) {
            // Nothing at all may be created for a non-.md name, not even an empty memory
            // directory.
            assertEquals(0, created.count());
        }
    }

    @Test
    void existingMemoryIsLeftUntouched() throws Exception {
        Path memory = agents.resolve("reviewer.memory/MEMORY.md");
        Files.createDirectories(memory.getParent());
        Files.writeString(memory, "my notes");

        initializer.initialize(agents.resolve("reviewer.md").toFile());

        assertEquals("my notes", Files.readString(memory));
    }
}
