/*
 * Finds the filesystem location the WakeupResourceReader class was loaded from and returns it as a
 * Path, printing a notice when that location ends in .jar.
 */
package wakeup

import java.net.URISyntaxException
import java.nio.file.Path
import java.nio.file.Paths

class WakeupResourceReader {

	companion object {
		@Throws(RuntimeException::class)
		fun getResourceDirectory(): Path {
			val resourceURL = WakeupResourceReader::class.java.protectionDomain.codeSource.location
			val resourcePath = try {
				Paths.get(resourceURL.toURI());
			} catch (e: URISyntaxException) {
				// Falls back to the URL's raw path string when the location cannot be parsed as a
				// URI.
				Paths.get(resourceURL.getPath())
			}
			if (resourcePath.toString().endsWith(".jar"))
				println("resourcePath is a JAR! " + resourcePath)
			return resourcePath
		}
	}

}
