// Stand-in for Google Play services' Task (no Play services here): an already finished result.
package com.google.android.gms.tasks;

public final class Task<T> {
    final T resultado;

    public Task(T resultado) { this.resultado = resultado; }
}
