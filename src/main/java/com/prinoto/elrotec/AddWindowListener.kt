/*
 * Attaches a fresh WindowListenerImpl to the Compose scope's AWT window.
 */
package com.prinoto.elrotec

import androidx.compose.ui.window.FrameWindowScope

/**
 * Nothing here suspends, so callers merely need a coroutine.
 */
@Suppress("RedundantSuspendModifier")
suspend fun FrameWindowScope.addWindowListener() {
    // Each call adds another listener rather than replacing earlier ones.
    window.addWindowListener(WindowListenerImpl())
}
