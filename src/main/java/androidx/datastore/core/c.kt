package androidx.datastore.core

/** Read exception occurred. */
internal class c<T>(val readException: Throwable) : State<T>()
