// Stand-in for the host editor's HTTP client service: a coroutine-context element that the host
// puts in its workers' context.
package fleet.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class HttpClientApi : AbstractCoroutineContextElement(HttpClientApi) {
  companion object Key : CoroutineContext.Key<HttpClientApi>

  fun httpClient(): HttpClient = HttpClient(CIO)
}
