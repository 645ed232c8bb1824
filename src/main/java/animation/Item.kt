package animation

interface Item {
	fun matches(other: Any): Boolean
	fun getSize(): Long
}
