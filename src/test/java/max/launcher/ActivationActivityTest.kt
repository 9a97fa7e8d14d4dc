/*
 * Robolectric tests for ActivationActivity that serve a scripted activation answer from a local
 * HTTP server and check the text that ends up on screen. Each launch starts a fresh server and
 * points the activation.server property at it. It then sets ANDROID_ID, builds the activity and
 * pumps the main looper until the message view is shown.
 */
package max.launcher

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivationActivityTest {

    private fun launch(answer: String?, androidId: String = "abcdef"): ActivationActivity {
        // Port 0 lets the system pick a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/check_activation.php") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { body -> body.write(answer!!.toByteArray()) }
        }
        server.start()
        System.setProperty("activation.server", "http://127.0.0.1:${server.address.port}")
        // A null answer stops the server before the launch, so the request fails and the handler's
        // answer!! is never reached.
        if (answer == null) server.stop(0)
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(ActivationActivity::class.java, intent).setup().get()
        // Polls at most 200 times, 25 ms apart (about 5 s), running queued main-thread work until
        // txtMsg turns visible.
        repeat(200) {
            if (activity.findViewById<View>(R.id.txtMsg).visibility != View.VISIBLE) {
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        server.stop(0)
        return activity
    }

    private fun ActivationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsCodeFromAndroidId() {
        // The expected code is the last six ANDROID_ID characters upper-cased, padded on the left
        // with zeros when the ID is shorter: ab12 gives 00AB12.
        assertEquals("ABCDEF", launch(null, "0123456789abcdef").text(R.id.txtCode))
        assertEquals("00AB12", launch(null, "ab12").text(R.id.txtCode))
    }

    @Test
    fun showsServerAnswer() {
        assertEquals("Aguardando ativação...\nCódigo: ABCDEF", launch("""{"status":"pending"}""").text(R.id.txtMsg))
        assertEquals("O código ABCDEF está bloqueado. Entre em contato com o suporte.",
            launch("""{"status":"blocked"}""").text(R.id.txtMsg))
        assertEquals("Erro ao verificar ativação. Tente novamente.", launch(null).text(R.id.txtMsg))
        val expired = launch("""{"status":"active","expiration_date":"2020-01-31"}""")
        assertEquals("Seu acesso expirou em 2020-01-31.", expired.text(R.id.txtMsg))
        assertNull(shadowOf(expired).nextStartedActivity)
    }
}
