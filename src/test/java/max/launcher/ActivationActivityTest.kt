package max.launcher

import android.provider.Settings
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivationActivityTest {

    private fun launch(androidId: String): ActivationActivity {
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(ActivationActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsCodeFromAndroidId() {
        assertEquals("ABCDEF", launch("0123456789abcdef").findViewById<TextView>(R.id.txtCode).text.toString())
        assertEquals("00AB12", launch("ab12").findViewById<TextView>(R.id.txtCode).text.toString())
    }
}
