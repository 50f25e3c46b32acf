/*
 * Root composable that applies MaterialTheme around an empty content block.
 */
package com.prinoto.elrotec

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
@Preview
fun App() {
    MaterialTheme {
    }
}
