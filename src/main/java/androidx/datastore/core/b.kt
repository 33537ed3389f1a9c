package androidx.datastore.core

/** Final read exception occurred. */
internal class b<T>(val finalException: Throwable) : State<T>()
