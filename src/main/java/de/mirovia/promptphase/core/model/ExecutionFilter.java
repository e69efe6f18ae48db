package de.mirovia.promptphase.core.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Filters a list of {@link ClaudeExecution} entries based on the set of active profile names.
 * <p>
 * Rules:
 * <ul>
 *   <li>If no profiles are active, all executions are included.</li>
 *   <li>Executions with no profile (null or blank) are always included.</li>
 *   <li>Otherwise, executions with a profile are only included when that profile is in {@code activeProfiles}.</li>
 * </ul>
 */
public final class ExecutionFilter {

    private ExecutionFilter() {
        // utility class
    }

    /**
     * Returns the subset of {@code executions} that should run given {@code activeProfiles}.
     *
     * @param executions    all configured executions
     * @param activeProfiles active profile IDs; may be null or empty
     * @return filtered list, never null
     */
    public static List<ClaudeExecution> filter(List<ClaudeExecution> executions, Collection<String> activeProfiles) {
        if (executions == null || executions.isEmpty()) {
            return List.of();
        }

        if (activeProfiles == null || activeProfiles.isEmpty()) {
            // Returns the caller's own list, not a copy; only the filtering path below builds a
            // new, unmodifiable list.
            return executions;
        }

        Set<String> active = activeProfiles.stream()
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());

        // If every entry was blank, e.g. [" ", ""], no profile is active and every execution runs.
        if (active.isEmpty()) {
            return executions;
        }

        // Both sides are trimmed. With active ["dev"] and profiles null, " dev" and "prod", the
        // first two are kept.
        return executions.stream()
                .filter(e -> e.profile == null
                        || e.profile.isBlank()
                        || active.contains(e.profile.trim()))
                .toList();
    }
}
