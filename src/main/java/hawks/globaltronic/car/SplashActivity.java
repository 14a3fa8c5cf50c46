/*
 * Starts Login at once and finishes itself, so pressing back from Login does not return to this
 * screen.
 */
package hawks.globaltronic.car;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

   @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       Intent intent = new Intent(SplashActivity.this,Login.class);
       startActivity(intent);
       finish();
   }

}
