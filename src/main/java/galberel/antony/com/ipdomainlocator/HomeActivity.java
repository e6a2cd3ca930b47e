/*
 * Looks up an IP address or domain typed by the user, shows its location fields in a result card,
 * and records the searched text with its city and country under a "SearchedIPS" node in the
 * Firebase Realtime Database. The submit click calls getIpInfo. getIpInfo passes a VolleyCallback
 * to the static RequestForData, which shows the shared progress dialog, queues a Volley
 * StringRequest on the application's queue, and dismisses the dialog once the callback returns or
 * the request fails. onStart picks a database key and attaches a listener under it, and onStop
 * detaches that same listener, so each onStop needs the onStart before it. The banner ad is
 * paused, resumed and destroyed along with the activity.
 */
package galberel.antony.com.ipdomainlocator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import galberel.antony.com.ipdomainlocator.Models.IPSearched;
import galberel.antony.com.ipdomainlocator.Util.ApplicaitonUtil;

import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    /**
     * Log tag used by the database listener's read-failure warning.
     */
    private static final String TAG = "AnonymousAuth";
    private EditText txtip;
    private Button btnsubmit;
    private TextView txtipresult;
    private TextView txtisp;
    private TextView txtcity;
    private TextView txtregion;
    private TextView txttimezone;
    private TextView txtzip;
    private TextView txtorg;
    private TextView txtispas;
    private TextView txtcountry;
    private CardView cardresult;
    private boolean isRunning;
    private AdView bannerAd;
    private  ImageView imgright;

    private FirebaseAnalytics analytics;
    /**
     * Static so the static RequestForData can create it and its Volley listeners can dismiss it.
     * Each request replaces it with a new dialog on the context passed in, and onDestroy dismisses
     * whichever dialog is current.
     */
    public static ProgressDialog loaddialog;
    private FirebaseAuth usrAuth;
    FirebaseUser curentUsr;
    /**
     * Key of the node watched by userListener. It is set in onStart and read again in onStop, so
     * the listener is removed from the same node it was added to.
     */
    String firebaseDBuserId;

    private DatabaseReference mDatabase;
    private ValueEventListener userListener;
    int usageCount=0;
    InterstitialAd interstitalAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        //Initializing
        txtip=findViewById(R.id.txtip);
        btnsubmit=findViewById(R.id.btnsubmit);
        txtipresult=findViewById(R.id.txtipresult);
        txtisp=findViewById(R.id.txtisp);
        txtcity=findViewById(R.id.txtcity);
        txtregion=findViewById(R.id.txtregion);
        txttimezone=findViewById(R.id.txttimezone);
        txtzip=findViewById(R.id.txtzip);
        txtorg=findViewById(R.id.txtorg);
        txtispas=findViewById(R.id.txtispas);
        txtcountry=findViewById(R.id.txtcountry);
        cardresult=findViewById(R.id.cardresult);
        bannerAd=findViewById(R.id.bannerAd);
        imgright=findViewById(R.id.imgright);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast instead of sending a request. Text made only of spaces
                // passes this check and is trimmed to an empty string in getIpInfo.
                if(txtip.getText()!=null&& !txtip.getText().toString().equalsIgnoreCase(""))
                       getIpInfo(v);
                else
                    Toast.makeText(getApplicationContext(),"Kindly Type the IP Address or Domain Name",Toast.LENGTH_LONG).show();

            }
        });

        imgright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, Token_Purchase.class);
                startActivity(i);
            }
        });
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");
        Typeface semiboldFont = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.ttf");

        txtipresult.setTypeface(regularFont);
        txtisp.setTypeface(regularFont);
        txtcity.setTypeface(regularFont);
        txtregion.setTypeface(regularFont);
        txttimezone.setTypeface(regularFont);
        txtzip.setTypeface(regularFont);
        txtorg.setTypeface(regularFont);
        txtispas.setTypeface(regularFont);
        txtcountry.setTypeface(regularFont);

        txtip.setTypeface(semiboldFont);
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        // ANDROID_ID ties analytics events to the device rather than to the anonymous Firebase
        // user.
        final String deviceId= Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        analytics.setUserId(deviceId);

        usrAuth= FirebaseAuth.getInstance();

        mDatabase = FirebaseDatabase.getInstance().getReference();
    }
    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
        // The launch screen starts the anonymous sign-in. If it has not completed or has failed,
        // getCurrentUser returns null and a pushed key is used in place of a user id.
        curentUsr= usrAuth.getCurrentUser();
        if (curentUsr != null && curentUsr.getUid() != null) {
            firebaseDBuserId = curentUsr.getUid();
        } else {
            firebaseDBuserId = mDatabase.push().getKey(); //Generates dynamic keys
        }

        // The listener only logs read failures; the value at this node is not used. onStop
        // removes it.
        userListener = mDatabase.child(firebaseDBuserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", databaseError.toException());
            }
        });
    }

    @Override
    public void onStop() {
        // Uses the key and listener stored by onStart, so the listener removed is the one added
        // there.
        mDatabase.child(firebaseDBuserId).removeEventListener(userListener);
        super.onStop();
    }

    /**
     * setValue writes the whole object, replacing every child of that entry. getIpInfo fills only
     * ip, city and country before calling this.
     */
    public void insertIPDB(IPSearched ipsearch)
    {
        // Entries are keyed by the searched text, with the dots the database refuses in a key
        // written as commas, so searching the same IP again overwrites the earlier entry.
        mDatabase.child("SearchedIPS").child(ipsearch.ip.replace('.', ',')).setValue(ipsearch);
    }

    private void getIpInfo(View v){


        InputMethodManager inputManager = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
        // Final so the callback can capture it. The typed text, not the returned "query" field, is
        // what gets stored as the entry's ip.
        final String ip=txtip.getText().toString().trim();

        try {
            RequestForData(HomeActivity.this, Request.Method.GET, "http://ip-api.com/json/" + ip, null,  new VolleyCallback() {
                @Override
                public void onSuccess(String result) {

                    try {

                        JSONObject jobj=new JSONObject(result);
                        Log.e("Jobj",jobj.toString());
                        // Any status other than "success" hides the card. getString throws if
                        // "status" is missing, and the catch below then hides the card too.
                        if(jobj.getString("status")!=null&&jobj.getString("status").equalsIgnoreCase("success")) {
                            if(jobj.get("query")!=null){
                                txtipresult.setText(jobj.get("query").toString());
                            }


                            cardresult.setVisibility(View.VISIBLE);
                            // getString throws on any missing field; the catch below then hides
                            // the card and the remaining labels and the database insert are skipped.
                            String city=jobj.getString("city");
                            String country=jobj.getString("country");
                            final String isp= jobj.getString("isp");
                            final String org   = jobj.getString("org");
                            final String region =jobj.getString("regionName");
                            final String timezone  = jobj.getString("timezone");
                            final String zip = jobj.getString("zip");
                            final String ispas = jobj.getString("as");

                            txtcity.setText(city);
                            txtisp.setText(isp);
                            txtorg.setText(org);
                            txtregion.setText(region);
                            txttimezone.setText(timezone);
                            txtzip.setText(zip);
                            txtcountry.setText(country);
                            txtispas.setText(ispas);

                            // Only country, city and the typed text are stored. Because the typed
                            // text becomes the database key, a domain and the address it resolves
                            // to are written as separate entries.
                            IPSearched searchip=new IPSearched();
                            searchip.setCountry(country);
                            searchip.setCity(city);
                            searchip.setIp(ip);

                            insertIPDB(searchip);
                        }else {
                            cardresult.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"Invalid IP/Domain Address",Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        cardresult.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    return;
                }
                @Override
                public void onFailed(String result) {
                    Log.e("Error", "Catch block");
                    return;
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Carries the outcome of RequestForData back to its caller. onSuccess receives the raw
     * response body on the main thread, where Volley delivers responses, so it can update views
     * directly.
     */
    public  interface VolleyCallback {
        void onSuccess(String result);
        void onFailed(String result);
    }

    /**
     * Shows a non-cancelable spinner, then queues the request. The dialog is dismissed after
     * onSuccess returns or throws, or in the error listener. getParams hands mMapData to Volley,
     * which uses it only as the body of POST and PUT requests; the GET call in getIpInfo passes
     * null.
     */
    public static void RequestForData(final Context mContext, int method, final String url, final Map<String, String> mMapData,final VolleyCallback callback) {
            loaddialog = new ProgressDialog(mContext);
            loaddialog.show();
            loaddialog.setCancelable(false);
            loaddialog.setMessage("Please Wait ...");
            loaddialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {


                        // onSuccess runs before the dismiss, so the spinner stays up while the
                        // views are filled. If onSuccess throws, the catch below still dismisses
                        // it.
                        callback.onSuccess(response);

                        if (loaddialog.isShowing())
                            loaddialog.dismiss();

                    } catch (Exception e) {
                        if (loaddialog.isShowing())
                            loaddialog.dismiss();

                        e.printStackTrace();

                        Log.e("Error", "Catch block");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Volley Error", "Error: ======>");
                    // In Volley, NoConnectionError is a subclass of NetworkError, so the first
                    // test covers both. Error types not listed here show no toast but still
                    // dismiss the dialog below.
                    if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        dispMessage(mContext, "Internet connection not found.!");
                    } else if (error instanceof ServerError || error instanceof AuthFailureError) {
                        dispMessage(mContext, "Invalid Number");
                    } else if (error instanceof ParseError) {
                        dispMessage(mContext, "Invalid Number");
                    } else if (error instanceof TimeoutError) {
                        dispMessage(mContext, "Timeout.Please try again");
                    }
                    if (loaddialog.isShowing())
                        loaddialog.dismiss();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return mMapData;
                }
            };
            // Add the request to the RequestQueue.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(35000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The policy set above gives the first attempt a 35 s timeout. With Volley's default
            // of one retry and a backoff multiplier of 1, the retry waits 70 s, so an unresponsive
            // server can keep the spinner up for about 105 s before the TimeoutError toast
            // appears.
            ApplicaitonUtil.getInstance().addToRequestQueue(stringRequest);

    }
    /**
     * The "" + prefix turns a null msg into the text "null" instead of passing null to makeText.
     */
    public static void dispMessage(Context mContext, String msg) {

        Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // A lookup still running must not dismiss this dialog after its window is gone.
        if (loaddialog != null && loaddialog.isShowing()) {
            loaddialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once. Yes finishes the activity, and No
        // only closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        HomeActivity.this.finish();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.cancel();
                        break;
                }
            }
        };




        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You want to Leave ?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
    }

    /**
     * Builds a new interstitial on each call and shows it as soon as it loads. Closing the ad
     * finishes this activity. No load-failure handler is set, so if the ad never loads the
     * activity stays open.
     */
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
            @Override
            public void onAdClosed() {

                HomeActivity.this.finish();

            }
        });


    }
    /**
     * Reached from onAdLoaded. The isLoaded check means show is only called on an ad that is
     * ready.
     */
    private void showInterstitial() {
        if (interstitalAd.isLoaded()) {
            interstitalAd.show();
        }
    }

}
