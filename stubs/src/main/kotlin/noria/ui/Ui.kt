// Stand-in for the host editor's UI runtime (noria.ui).
package noria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import noria.NoriaContext

@Composable
fun NoriaContext.withModifier(modifier: Modifier, content: @Composable NoriaContext.() -> Unit) = Box(modifier) { content() }
