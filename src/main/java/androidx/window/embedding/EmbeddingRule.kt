package androidx.window.embedding

/** The base class for embedding rules to configure activity embedding behaviors. */
abstract class EmbeddingRule(@property:Suppress("AutoBoxing") val tag: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbeddingRule) return false

        // Equality rests on tag alone, so two rules with null tags are equal.
        return tag == other.tag
    }

    override fun hashCode(): Int {
        return tag?.hashCode() ?: 0
    }
}
