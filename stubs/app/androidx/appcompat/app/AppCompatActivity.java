// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves:
// a plain Activity, since the app calls only members that Activity has.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
