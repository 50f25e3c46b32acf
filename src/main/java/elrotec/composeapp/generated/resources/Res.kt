/*
 * Root object for the generated resources: readBytes and getUri prefix a relative path with this
 * package's composeResources directory before passing it to the library.
 */
package elrotec.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/elrotec.composeapp.generated.resources/$path")

  @ExperimentalResourceApi
  fun getUri(path: String): String =
      getResourceUri("composeResources/elrotec.composeapp.generated.resources/$path")

  /**
   * Empty receiver objects for extension accessors such as Res.drawable.compose_multiplatform.
   */
  public object drawable
  public object string
  public object array
  public object plurals
  public object font
}
