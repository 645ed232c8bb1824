package ranges

/**
 * A range of Int values from [start] to [endInclusive].
 *
 * If the [start] value is greater than [endInclusive] value then the range is empty.
 */
public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

  /**
   * All empty ranges are equal whatever their bounds, so 3..1 equals 1..0.
   */
  override fun equals(other: Any?): Boolean =
    other is IntRange && (isEmpty() && other.isEmpty() ||
        first == other.first && last == other.last)

  /**
   * Every empty range hashes to -1 to match equals; for example 2..5 hashes to 31 * 2 + 5 = 67.
   */
  override fun hashCode(): Int =
    if (isEmpty()) -1 else 31 * first + last

  override fun isEmpty(): Boolean = first > last

  /** Checks whether the specified [value] belongs to the range. */
  fun contains(value: Int): Boolean = first <= value && value <= last

  val endInclusive: Int?
    get() = last

  val start: Int?
    get() = first

  override fun toString(): String = "$first..$last"

  public companion object {
    /** An empty range of values of type Int. */
    val Empty: IntRange get() = EMPTY

    /**
     * 1..0 is empty because first is greater than last.
     */
    private val EMPTY = IntRange(1, 0)
  }

}
