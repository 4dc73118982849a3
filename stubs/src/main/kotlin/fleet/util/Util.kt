// Stand-in for the host editor's utilities (fleet.util).
package fleet.util

import java.util.EnumSet

inline fun <reified E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> =
  EnumSet.noneOf(E::class.java).apply { addAll(elements) }
