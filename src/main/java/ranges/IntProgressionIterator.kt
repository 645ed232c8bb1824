/*
 * Yields first, first plus step, and so on, stopping once the value equals last. An empty
 * progression yields nothing, and nextInt then throws NoSuchElementException.
 */
package ranges

class IntProgressionIterator(
  first: Int,
  private val last: Int,
  private val step: Int
) : IntIterator() {
  private var inRange = if (step > 0) first <= last else first >= last
  private var nextValue = if (inRange) first else last

  override fun hasNext(): Boolean = inRange

  override fun nextInt(): Int {
    val value = nextValue
    if (value == last) {
      if (!inRange) throw NoSuchElementException()
      inRange = false
    } else {
      nextValue += step
    }
    return value
  }
}
