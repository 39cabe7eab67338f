/*
 * Hosts the app's two tabs: the bottom navigation swaps the container between one HomeFragment and
 * one DownloadListFragment. The toolbar menu launches the app installed under a fixed package
 * name, or shows an alert when it is missing. Opening the download tab hides the badge that
 * HomeFragment sets after a finished download.
 */
package com.rallanor.tiktokvideo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tapadoo.alerter.Alerter;

public class MainActivity extends AppCompatActivity  {


    /**
     * Each tab reuses one fragment instance, so switching back keeps its fields, such as
     * HomeFragment's dataObject.
     */
    private Fragment homeFragment = new HomeFragment();
    private Fragment downloadListFragment = new DownloadListFragment();
    private Toolbar toolbar;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the item as selected; an unknown id returns false and leaves
            // the selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    getSupportFragmentManager().beginTransaction().replace(R.id.container,homeFragment).commit();
                    return true;
                case R.id.navigation_cloud_download:
                    hideBadge();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container,downloadListFragment).commit();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // After a rotation the fragment manager restores the tab that was shown.
        if(savedInstanceState == null){
            // Only a fresh start adds the home tab.
            getSupportFragmentManager().beginTransaction().replace(R.id.container , homeFragment).commit();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_top , menu);
        return true;
    }

    /**
     * getOrCreateBadge makes a badge if none exists yet, and it is then hidden; any exception is
     * only logged.
     */
    private void hideBadge(){
        try{
            BottomNavigationView navView = findViewById(R.id.nav_view);
            BadgeDrawable badgeDrawable = navView.getOrCreateBadge(navView.getMenu().findItem(R.id.navigation_cloud_download).getItemId());
            if(badgeDrawable != null){
                badgeDrawable.setVisible(false);
            }

        }catch (Exception e){
            Log.e("e" , e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if(item.getItemId() == R.id.tiktok_btn){
            // getLaunchIntentForPackage returns null when no app with this package is installed or
            // it has no launcher activity, and in that case the alert is shown.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.zhiliaoapp.musically");
            if(launchIntent != null){
                startActivity(launchIntent);
            }else{
                showAlert(R.string.tiktok_not_found , R.color.colorPrimary);
            }
            return true ;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same banner as HomeFragment.showAlert, attached to this activity.
     */
    public void showAlert(int title  , int bgColor) {
        Alerter.create(MainActivity.this)
                .setTitle(getString(title))
                .setIcon(R.drawable.ic_error)
                .setBackgroundColor(bgColor)
                .setDuration(2000)
                .show();
    }

}
