/*
 * Checks profile filtering. No active profiles, or only blank ones, keeps everything. Otherwise
 * unprofiled entries are kept along with entries whose trimmed profile matches a trimmed active
 * profile, in input order.
 */
package de.mirovia.promptphase.core.model;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExecutionFilterTest {

    private static ClaudeExecution withProfile(String profile) {
        ClaudeExecution execution = new ClaudeExecution();
        execution.prompt = "p";
        execution.profile = profile;
        return execution;
    }

    @Test
    void noOrBlankActiveProfilesKeepEveryEntry() {
        List<ClaudeExecution> all = List.of(withProfile(null), withProfile("prod"));

        assertEquals(all, ExecutionFilter.filter(all, null));
        assertEquals(all, ExecutionFilter.filter(all, List.of()));
        // Blank and empty active names are ignored, so this list counts as no profiles at all.
        assertEquals(all, ExecutionFilter.filter(all, List.of(" ", "")));
    }

    @Test
    void activeProfilesKeepUnprofiledAndMatchingEntries() {
        ClaudeExecution none = withProfile(null);
        ClaudeExecution blank = withProfile(" ");
        ClaudeExecution dev = withProfile(" dev");
        ClaudeExecution prod = withProfile("prod");

        // " dev" matches "dev " because both sides are trimmed; the blank profile is treated like
        // none, and "prod" is dropped.
        assertEquals(List.of(none, blank, dev),
                ExecutionFilter.filter(List.of(none, blank, dev, prod), List.of("dev ")));
    }
}
