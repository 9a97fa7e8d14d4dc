/*
 * Shows a six-character code derived from the device's Android ID and asks an activation server
 * about it once per second, until the server reports it active and not expired; then it opens
 * MainActivity. A main-thread Handler reposts checkStatusRunnable, and each tick calls
 * checkStatus. checkStatus does the HTTP GET on a background thread and switches back to the UI
 * thread to update txtMsg or leave the screen. Polling stops when access is granted and in
 * onDestroy.
 */
package max.launcher

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

class ActivationActivity : AppCompatActivity() {

    private lateinit var txtCode: TextView
    private lateinit var txtMsg: TextView
    private var code: String = ""
    private val handler = Handler(Looper.getMainLooper())
    private val checkInterval: Long = 1000 // 1 segundo
    /**
     * Each run reschedules itself after checkInterval, so the loop keeps going until
     * removeCallbacks drops it.
     */
    private val checkStatusRunnable = object : Runnable {
        override fun run() {
            checkStatus()
            handler.postDelayed(this, checkInterval)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)

        txtCode = findViewById(R.id.txtCode)
        txtMsg = findViewById(R.id.txtMsg)

        // Gera código a partir do Android ID
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // An ID ending in "a1b2c3" gives "A1B2C3". padStart only matters for IDs shorter than six
        // characters, so "ab1" becomes "000AB1".
        code = androidId.takeLast(6).padStart(6, '0').uppercase()
        txtCode.text = code

        // Inicia verificação automática
        handler.post(checkStatusRunnable)
    }

    private fun checkStatus() {
        thread {
            try {
                // The base URL comes from the "activation.server" system property, with the
                // default used when it is unset. The code is sent as the query parameter.
                val url = URL(System.getProperty("activation.server", "https://service.example") + "/api/check_activation.php?code=$code")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                
                conn.connect()

                // Reads the whole response body. On error status codes, reading inputStream
                // throws, so control goes to the catch below.
                val response = conn.inputStream.bufferedReader().readText().trim()
                conn.disconnect()

                val json = JSONObject(response)
                // A missing status counts as pending, so only an explicit "active" grants access.
                val status = json.optString("status", "pending")
                val expirationDateStr = json.optString("expiration_date", "")

                runOnUiThread {
                    if (status == "active") {
                        // Verifica se a data de expiração ainda não passou
                        if (expirationDateStr.isNotEmpty()) {
                            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            // The parsed date is midnight at the start of that day in the device's
                            // time zone. Access therefore ends as soon as the expiration day
                            // begins.
                            val expirationDate = sdf.parse(expirationDateStr)
                            val today = Date()

                            if (expirationDate != null && today.after(expirationDate)) {
                                // Data expirou, não permite acesso
                                txtMsg.text = "Seu acesso expirou em $expirationDateStr."
                                txtMsg.visibility = View.VISIBLE
                                // This only leaves the lambda. Polling continues, so a later
                                // renewal on the server is still picked up.
                                return@runOnUiThread
                            }
                        }

                        // Status ativo e data não expirou - libera acesso
                        handler.removeCallbacks(checkStatusRunnable) // Para a verificação
                        // The callbacks are removed first so that no later tick starts another
                        // MainActivity.
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if (status == "blocked") {
                        txtMsg.text = "O código $code está bloqueado. Entre em contato com o suporte."
                        txtMsg.visibility = View.VISIBLE
                    } else {
                        // Status pending ou qualquer outro
                        txtMsg.text = "Aguardando ativação...\nCódigo: $code"
                        txtMsg.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // A network, HTTP or JSON failure shows a generic message. The next tick retries.
                runOnUiThread {
                    txtMsg.text = "Erro ao verificar ativação. Tente novamente."
                    txtMsg.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops reposting once the screen is gone.
        handler.removeCallbacks(checkStatusRunnable) // Garante que o loop pare ao fechar a tela
    }
}
