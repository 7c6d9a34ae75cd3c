// Stand-in for android.support.v7.app.ActionBarActivity (gone from appcompat-v7 28, the served version the tree builds with): the older name of AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
