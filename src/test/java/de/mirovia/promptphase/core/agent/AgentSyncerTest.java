package de.mirovia.promptphase.core.agent;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.PromptPhaseException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentSyncerTest {

    @TempDir
    Path project;

    private void sync() throws PromptPhaseException {
        new AgentSyncer(project.toFile(), PromptPhaseLogger.noop()).sync();
    }

    @Test
    void syncCopiesAgentsAndWritesTheirMemory() throws Exception {
        sync();

        Path agent = project.resolve(".claude/agents/refactoring-specialist.md");
        assertTrue(Files.readString(agent).contains("name: refactoring-specialist"));
        assertTrue(Files.exists(project.resolve(".claude/agents/refactoring-specialist.memory/MEMORY.md")));
    }

    @Test
    void secondSyncKeepsEditsAndRestoresDeletedMemory() throws Exception {
        sync();
        Path agent = project.resolve(".claude/agents/refactoring-specialist.md");
        Path memory = project.resolve(".claude/agents/refactoring-specialist.memory/MEMORY.md");
        Files.writeString(agent, "edited agent");
        Files.writeString(memory, "edited memory");

        sync();
        assertEquals("edited agent", Files.readString(agent));
        assertEquals("edited memory", Files.readString(memory));

        Files.delete(memory);
        sync();
        assertTrue(Files.readString(memory).startsWith("# Refactoring specialist Agent Memory"));
    }

    @Test
    void agentsDirectoryThatCannotBeCreatedFails() throws Exception {
        Files.writeString(project.resolve(".claude"), "a plain file");

        assertThrows(PromptPhaseException.class, this::sync);
    }
}
