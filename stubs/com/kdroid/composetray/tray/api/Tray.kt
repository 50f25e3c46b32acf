// Replacement for ComposeNativeTray's Tray, which Maven Central does not serve: the one call that
// the program makes, handed on to the JRE's java.awt.SystemTray.
package com.kdroid.composetray.tray.api

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.window.ApplicationScope
import com.kdroid.composetray.menu.api.TrayMenuBuilder
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import java.net.URI

@Composable
fun ApplicationScope.Tray(
    iconPath: String,
    windowsIconPath: String,
    tooltip: String,
    primaryAction: () -> Unit,
    primaryActionLinuxLabel: String,
    menuContent: TrayMenuBuilder.() -> Unit,
) {
    DisposableEffect(Unit) {
        if (!SystemTray.isSupported()) {
            println("No system tray on this desktop")
            return@DisposableEffect onDispose {}
        }
        // Unlike ComposeNativeTray, this stub ignores windowsIconPath on Windows and always makes
        // the primary action a menu item rather than an icon click.
        val icon = TrayIcon(Toolkit.getDefaultToolkit().getImage(URI(iconPath).toURL()), tooltip, PopupMenu())
        icon.isImageAutoSize = true
        val builder = TrayMenuBuilder(icon.popupMenu) { SystemTray.getSystemTray().remove(icon) }
        builder.Item(primaryActionLinuxLabel, onClick = primaryAction)
        builder.menuContent()
        SystemTray.getSystemTray().add(icon)
        onDispose { builder.dispose() }
    }
}
