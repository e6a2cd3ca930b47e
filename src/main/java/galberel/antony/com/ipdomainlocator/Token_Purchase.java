package galberel.antony.com.ipdomainlocator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The screen that the image at the right of HomeActivity opens.
 */
public class Token_Purchase extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_purchase);
    }
}
