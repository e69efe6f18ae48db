/*
 * Checks that sync copies the bundled agents into ".claude/agents" and writes a memory file for
 * each. A later sync must keep user edits but recreate a deleted memory file. Sync must fail with
 * PromptPhaseException when the directory cannot be made, and copying from a jar must not disturb
 * the jar for other readers.
 */
package de.mirovia.promptphase.core.agent;

import de.mirovia.promptphase.core.logging.PromptPhaseLogger;
import de.mirovia.promptphase.core.model.PromptPhaseException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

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
        // No agent is placed in the project beforehand, so refactoring-specialist.md must come
        // from the classpath resources.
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

        // The second sync must leave both existing files as they are.
        sync();
        assertEquals("edited agent", Files.readString(agent));
        assertEquals("edited memory", Files.readString(memory));

        Files.delete(memory);
        sync();
        assertTrue(Files.readString(memory).startsWith("# Refactoring specialist Agent Memory"));
    }

    @Test
    void agentsDirectoryThatCannotBeCreatedFails() throws Exception {
        // A regular file named ".claude" makes the agents directory impossible to create.
        Files.writeString(project.resolve(".claude"), "a plain file");

        assertThrows(PromptPhaseException.class, this::sync);
    }

    @Test
    void syncFromJarLeavesTheJarReadable(@TempDir Path tmp) throws Exception {
        // The jar holds an "agents/" directory entry plus one agent, so sync has to list agents
        // from a jar rather than from a folder.
        Path jar = tmp.resolve("agents.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("agents/"));
            out.putNextEntry(new JarEntry("agents/jar-agent.md"));
            out.write("# jar agent\n".getBytes(StandardCharsets.UTF_8));
        }
        URL classes = AgentSyncer.class.getProtectionDomain().getCodeSource().getLocation();
        // The platform class loader is the parent, so AgentSyncer and PromptPhaseLogger are loaded
        // afresh from this loader. With the jar listed first, "agents/" resolves inside the jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL(), classes},
                ClassLoader.getPlatformClassLoader())) {
            URL agentUrl = loader.getResource("agents/jar-agent.md");
            // A stream opened before sync is read after it, so the check fails if sync closes a
            // jar file that this stream still depends on.
            try (InputStream before = agentUrl.openStream()) {
                // Reflection is needed because classes from the new loader are distinct from the
                // test's own copies and cannot be cast to them.
                Class<?> loggerType = loader.loadClass(PromptPhaseLogger.class.getName());
                Object logger = loggerType.getMethod("noop").invoke(null);
                Class<?> syncer = loader.loadClass(AgentSyncer.class.getName());
                syncer.getMethod("sync").invoke(syncer.getConstructor(File.class, loggerType).newInstance(project.toFile(), logger));

                assertEquals("# jar agent\n", new String(before.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals("# jar agent\n", Files.readString(project.resolve(".claude/agents/jar-agent.md")));
        }
    }
}
