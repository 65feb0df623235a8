/*
 * Runs one task and then runs a follow-up task only if the first ended without a caught exception.
 * Subclasses choose in handleCatch what to do with the exception that was caught.
 */
package com.zalritra.appframework.core.lib;

public abstract class MutextCatcher {
    private Runnable tryRunnable;
    private Runnable normalFinalRunnable;

    public MutextCatcher(Runnable tryRunnable, Runnable normalFinalRunnable) {
        this.tryRunnable = tryRunnable;
        this.normalFinalRunnable = normalFinalRunnable;
    }

    public void execute(Class<? extends RuntimeException> clazz) {
        boolean success = true;
        try {
            tryRunnable.run();
        } catch (RuntimeException e) {
            // The class must match exactly, so a subclass of clazz is rethrown; the no-argument
            // execute() therefore catches only a plain RuntimeException.
            if (e.getClass() != clazz) {
                throw e;
            } else {
                handleCatch(e);
                success = false;
            }
        }

        if (success) {
            normalFinalRunnable.run();
        }
    }

    public void execute() {
        execute(RuntimeException.class);
    }

    protected abstract void handleCatch(RuntimeException e);

}
