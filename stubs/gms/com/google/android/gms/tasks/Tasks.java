// Stand-in for Google Play services' Tasks: the stand-in's tasks are finished when made.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    /**
     * Returns at once, unlike Play services, which blocks and throws on the main thread.
     */
    public static <T> T await(Task<T> task) { return task.resultado; }
}
