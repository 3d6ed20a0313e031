/*
 * Tells Spring Boot whether a startup failure has already been reported. Lifecycle activation or
 * interruption failures with no suppressed exceptions count as reported; every other failure is
 * left for Spring Boot to report.
 */
package com.e1c.chassis.app.application.internal;

import com.e1c.chassis.app.lifecycle.api.LifecycleActivationException;
import com.e1c.chassis.app.lifecycle.api.LifecycleInterruptedException;

import org.springframework.boot.SpringBootExceptionReporter;
import org.springframework.context.ConfigurableApplicationContext;

public class ChassisExceptionReporter implements SpringBootExceptionReporter {

    /**
     * Spring Boot constructs reporters with the application context as the argument; this reporter
     * does not need it.
     */
    public ChassisExceptionReporter(@SuppressWarnings("unused") ConfigurableApplicationContext unused) {
    }

    @Override
    public boolean reportException(Throwable failure) {
        if (failure instanceof LifecycleActivationException || failure instanceof LifecycleInterruptedException) {
            // A lifecycle failure that carries suppressed exceptions returns false, so Spring Boot
            // still reports it with those details.
            return failure.getSuppressed().length == 0;
        }

        return false;
    }
}
