package hu.mivebex.f1countdown;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Tells how to add the widget to the home screen and how to set it up.
 */
public class HowToWidget extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howto_widget);
        Toolbar toolbar = findViewById(R.id.app_bar_howto);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.title_howto);
        //Navigation Drawer
        NavigationDrawerFragment navigationDrawerFrag = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationDrawerFrag.setUp(R.id.fragment_drawer, findViewById(R.id.howto_drawer_layout), toolbar);
    }
}
