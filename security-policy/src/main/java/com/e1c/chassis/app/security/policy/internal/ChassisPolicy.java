package com.e1c.chassis.app.security.policy.internal;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Policy;

/**
 * Puts the instance's security.policy in force, in the JDK's policy-file syntax. Its
 * ${instance.root} expands from the system property that the application has already set to the
 * instance root, so the instanceRoot parameter is unused.
 */
public final class ChassisPolicy {

    private static final String POLICY_FILE_NAME = "security.policy";

    private final Path configRoot;

    public ChassisPolicy(@SuppressWarnings("unused") Path instanceRoot, Path configRoot) {
        this.configRoot = configRoot;
    }

    /**
     * Without a policy file nothing changes.
     */
    public void activate() {
        Path policyFile = configRoot.resolve(POLICY_FILE_NAME);

        if (!Files.isRegularFile(policyFile)) {
            return;
        }

        System.setProperty("java.security.policy", policyFile.toString());
        Policy.getPolicy().refresh();
        System.setSecurityManager(new SecurityManager());
    }
}
