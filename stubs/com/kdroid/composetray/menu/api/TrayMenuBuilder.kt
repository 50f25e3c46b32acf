// Replacement for ComposeNativeTray's menu builder, which Maven Central does not serve: the members
// that the program calls, filling a java.awt.PopupMenu.
package com.kdroid.composetray.menu.api

import java.awt.MenuItem
import java.awt.PopupMenu

class TrayMenuBuilder(private val menu: PopupMenu, private val onDispose: () -> Unit) {
    fun Item(label: String, isEnabled: Boolean = true, onClick: () -> Unit = {}) {
        val item = MenuItem(label)
        item.isEnabled = isEnabled
        item.addActionListener { onClick() }
        menu.add(item)
    }

    fun Divider() {
        menu.addSeparator()
    }

    fun dispose() = onDispose()
}
