/*
 * Acts as a splash screen: it starts the ads SDK and Firebase, signs the user in anonymously, logs
 * the messaging token and any launch extras, and then moves on to HomeActivity. The move is driven
 * by an interstitial ad. If the ad loads it is shown, and closing it opens the home screen at
 * once. If it fails to load, or is not ready when showInterstitial checks, loadHomeScreen opens
 * the home screen after a delay posted on a Handler. Sign-in runs alongside the ad and does not
 * hold up the move; a failed sign-in only shows a toast.
 */
package galberel.antony.com.ipdomainlocator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class LaunchScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before loadHomeScreen opens the home screen: 3000 ms, that is 3 s.
     */
    private static int screentTimeOut=3000;
    private static final String TAG = "AnonymousAuth";
    private FirebaseAuth appuserAuth;
    private AdView rectbannerAd;
    InterstitialAd interstitalAd;
    /**
     * A single handler owned by this activity, so onDestroy can cancel every delayed runnable it
     * posted with one removeCallbacksAndMessages(null) call.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);
        // The SDK is initialized before loadad below requests the interstitial.
        MobileAds.initialize(this,getString(R.string.appid));

        FirebaseApp.initializeApp(this);
        rectbannerAd=findViewById(R.id.rect_bannerAd);
        loadad();

        setFullscreen();

        appuserAuth=FirebaseAuth.getInstance();
        // HomeActivity.onStart reads the current user. If this sign-in has not finished by then,
        // that screen falls back to a pushed database key.
        appuserAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInAnonymously:success");
                            appuserAuth.getCurrentUser();
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                            Toast.makeText(LaunchScreenActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        logToken();
        // getExtras returns null when the launching intent carried no extras, so the loop runs
        // only when there are some; each one is logged by key.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.d(TAG, "Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }


    }

    private void loadHomeScreen()
    {
        // Runs on this thread's looper after the delay, then finishes the splash so Back does not
        // return to it. onDestroy drops it if the user left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in=new Intent(LaunchScreenActivity.this,HomeActivity.class);
                startActivity(in);
                LaunchScreenActivity.this.finish();
            }
        }, screentTimeOut);
    }

    public void logToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d(TAG, msg);
                    }
                });
    }
    /**
     * Uses the non-sticky immersive flag: a swipe brings the bars back, and they stay visible
     * until these flags are set again, which onResume does.
     */
    private void setFullscreen() {

        View decorView = getWindow().getDecorView();
        // Hide the status and navigation bars.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

    }
    @Override
    protected void onResume() {
        super.onResume();
        setFullscreen();
        if (rectbannerAd!= null) {
            rectbannerAd.resume();
        }
    }
    @Override
    public void onPause() {
        if (rectbannerAd != null) {
            rectbannerAd.pause();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        if (rectbannerAd != null) {
            rectbannerAd.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void loadad()
    {
        interstitalAd=new InterstitialAd(this);
        interstitalAd.setAdUnitId(getString(R.string.intersitial));
        AdRequest adIRequest = new AdRequest.Builder()
                .build();
        interstitalAd.loadAd(adIRequest);
        interstitalAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
            // Closing the ad moves on immediately, without the delay that loadHomeScreen adds.
            @Override
            public void onAdClosed() {
                Intent in=new Intent(LaunchScreenActivity.this,HomeActivity.class);
                startActivity(in);
                LaunchScreenActivity.this.finish();

            }
            // A failed ad load still leaves the splash, through the delayed move.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                loadHomeScreen();
            }
        });

    }

    /**
     * If the ad is not ready, falls back to the delayed move so the splash does not stay on
     * screen.
     */
    private void showInterstitial() {
        if (interstitalAd.isLoaded()) {
            interstitalAd.show();
        }else
            loadHomeScreen();
    }


}
