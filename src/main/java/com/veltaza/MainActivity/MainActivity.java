/*
 * Hosts the deals fragment as the app's main screen and routes the options menu to the wallet
 * screen or the how-to-use dialog.
 */
package com.veltaza.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.veltaza.Earning.TotalRedeemed;
import com.veltaza.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself; adding another one
        // here would stack a second deals list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CurrentDealsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two handled items return true so the event counts as consumed; every other item goes
        // to the superclass.
        if (item.getItemId() == R.id.action_wallet) {
            startActivity(new Intent(MainActivity.this, TotalRedeemed.class));
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        } else if (item.getItemId() == R.id.action_how_to_use) {
            new HowToUseDialog(MainActivity.this).ShowDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
