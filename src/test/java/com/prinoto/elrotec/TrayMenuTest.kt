/*
 * Builds the tray menu into a plain AWT PopupMenu and checks the item order, that the version
 * label is disabled and that the Settings action sets the flag.
 */
package com.prinoto.elrotec

import androidx.compose.runtime.mutableStateOf
import com.kdroid.composetray.menu.api.TrayMenuBuilder
import java.awt.PopupMenu
import java.awt.event.ActionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrayMenuTest {
    @Test
    fun settingsOpensTheWindowAndTheVersionIsShownDisabled() {
        System.setProperty("composeApp.version", "9.8.7")
        val openSettings = mutableStateOf(false)
        val menu = PopupMenu()
        ApplicationContent.configureTray(openSettings, TrayMenuBuilder(menu) {})

        // The divider reads as "-", and the last label is the version set above with the empty
        // environment prefix.
        assertEquals(listOf("Settings", "-", "Exit", "9.8.7"), (0 until menu.itemCount).map { menu.getItem(it).label })
        assertFalse(menu.getItem(3).isEnabled)
        val settings = menu.getItem(0)
        // Calls the listeners directly, as a click on the menu item would.
        settings.actionListeners.forEach { it.actionPerformed(ActionEvent(settings, ActionEvent.ACTION_PERFORMED, "")) }
        assertTrue(openSettings.value)
    }
}
