/*
 * A java.awt adapter that overrides only the deactivation callback; ReminderWindow installs it on
 * the reminder's frame.
 */
package com.prinoto.elrotec

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

/**
 * Keeps the reminder in front: whenever it loses focus it is raised again.
 */
class WindowListenerImpl : WindowAdapter() {
    override fun windowDeactivated(e: WindowEvent) {
        e.window.toFront()
    }
}
