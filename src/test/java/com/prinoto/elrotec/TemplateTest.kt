/*
 * Checks the greeting text, that App and two images render with the expected pixel colours, and
 * that the tray icon resource can be read. The colours are read from captured images of the 64 dp
 * nodes.
 */
package com.prinoto.elrotec

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import elrotec.composeapp.generated.resources.Res
import elrotec.composeapp.generated.resources.compose_multiplatform
import java.net.URI
import javax.imageio.ImageIO
import org.jetbrains.compose.resources.painterResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class TemplateTest {
    @Test
    fun greetingNamesThePlatform() {
        // The expected greeting embeds the running JVM's java.version property.
        assertEquals("Hello, Java ${System.getProperty("java.version")}!", Greeting().greet())
    }

    @Test
    fun appIconAndDrawableRender() = runComposeUiTest {
        setContent {
            App()
            Row {
                Image(MyAppIcon, "icon", Modifier.size(64.dp))
                Image(painterResource(Res.drawable.compose_multiplatform), "drawable", Modifier.size(64.dp))
            }
        }
        // The assertions pin MyAppIcon's centre pixel as red and a pixel near its top edge as
        // green.
        val icon = onNodeWithContentDescription("icon").captureToImage().toPixelMap()
        assertEquals(Color.Red, icon[32, 32])
        assertEquals(Color.Green, icon[32, 2])
        val drawable = onNodeWithContentDescription("drawable").captureToImage().toPixelMap()
        assertEquals(Color(0xFF4285F4), drawable[32, 32])
    }

    @Test
    fun trayIconLoadsFromItsResourceUri() {
        // Uses the same Res.getUri call as the tray; ImageIO.read returns null for data it cannot
        // decode, and assertNotNull catches that.
        assertNotNull(ImageIO.read(URI(Res.getUri("files/cal_clock.png")).toURL()))
    }
}
