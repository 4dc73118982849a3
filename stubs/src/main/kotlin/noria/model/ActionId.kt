// Stand-in for the host editor's action id (noria.model).
package noria.model

data class ActionId(val id: String)
