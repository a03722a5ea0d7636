/*
 * Runs the app's home screen: it routes button taps to other screens, submits roadside complaints
 * and feedback over HTTP GET, streams a radio station and speaks queued announcements through
 * text-to-speech. A timer posts a task to the UI thread every five seconds. Each tick checks the
 * server for app updates and new messages, then either downloads messages, zones and sectors in
 * full or fetches only message and marker updates, saving the results through DBHandler and
 * copying fresh lists into MyApplication for the map screens. Messages that need a dialog are
 * queued through ShowDialogBox and shown one per tick. GPS fixes are stored in MyApplication for
 * complaints and, once the traffic screen has been opened, are sent to the server in pairs to look
 * up the current road section.
 */
package com.brivimex.developer.cdacris;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button in the layout registers this activity as its click listener, so all taps arrive in
 * onClick and are told apart by view id.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton ChatButton;
    private ImageButton FeedButton;
    private ImageButton TrafficBtn;
    private ImageButton RadioB;
    private ImageButton HazardsBtn;
    private ImageButton Fuelbutton;
    private ImageButton SwitchBtn;
    private ImageButton TravelTimeBtn;
    private ImageButton PanicButton;
    private Button btn;
    /**
     * The latest GPS fix and the fix the next section lookup compares it with; PreviousLocation
     * only moves forward once a lookup finishes, or directly while lookups are off.
     */
    LatLng NewLocation;
    LatLng PreviousLocation;

    private Button LogoutBtn;
    /**
     * Read from default SharedPreferences in onCreate and null if the keys are absent; string
     * concatenation then puts the text "null" into the request URLs.
     */
    String LoggedInName;
    String LoggedInUserID;
    String LoggedInPhone;
    private MediaPlayer mediaPlayer;
    private ProgressDialog progressDialog;
    /**
     * True from the moment the user asks for the radio until it is stopped, before preparation has
     * even finished; Player resets it to false on failure or when the stream completes.
     */
    private boolean playPause;

    Timer MainTimer;

    /**
     * Set to 9 in onCreate; sent as app_version to the update check and compared with the server's
     * new_app_version.
     */
    int App_Version;
    /**
     * Becomes true once an update box has been shown, so later timer ticks in this activity
     * instance do not open it again.
     */
    private Boolean App_Update_Message = false;
    /**
     * Set to 0 by the complaint form and to 4 by the panic path; only the value 3 changes
     * behaviour, suppressing the network error dialog after a failed complaint.
     */
    private int ComplaintMode = 0;


    /**
     * True when the shared MediaPlayer has no prepared source, so the next play must go through
     * Player; copied from MyApplication so the state carries over to a new instance of this
     * activity.
     */
    private boolean initialStage = true;
    private TextView PanicText;
    private Button PanicYes;
    private Button PanicNo;

    private TextView FeedText;
    Dialog FeedDialog;
    Dialog PanicDialog;

    Spinner complaintspinner;
    EditText VehicleRegistration;
    /**
     * These four strings pass raw server responses from the loader tasks' onPostExecute to the
     * save tasks, which parse them on a background thread.
     */
    String ZoneContent;
    String SectorContent;
    String MessageContent;
    String MarkerContent;
    LocationListener locationListener;
    LocationManager locationManager;
    private TextToSpeech myTTS;
    /**
     * Becomes true only after the speech engine initialises; until then both speech queues keep
     * their items.
     */
    Boolean TTSEnabled = false;

    RelativeLayout ComplainLayout;

    //ServerIP
    String ServerIP = System.getProperty("server.ip", "hamsafar.nhmp.gov.pk");
    /**
     * Request code for the voice data check started in onCreate and matched in onActivityResult.
     */
    private int MY_DATA_CHECK_CODE = 0;

    /**
     * Sends a complaint without the form, using vehicle "Unkown", problem type "Panic Button" and
     * code "4", with coordinates read straight from MyApplication.MyLocation.
     */
    public void PanicButtonComplaint() {
        ComplaintMode = 4;
        MyApplication app = (MyApplication) getApplication();
        // The argument order must match the indices read in
        // SubmitComplainOperation.doInBackground: name, phone, vehicle, lat, lng, problem type,
        // user id, code.
        new SubmitComplainOperation().execute(LoggedInName, LoggedInPhone, "Unkown", Double.toString(app.MyLocation.getLatitude()), Double.toString(app.MyLocation.getLongitude()), "Panic Button", LoggedInUserID, "4");
    }

    /**
     * Builds the feedback dialog once, from onCreate; the btnFeed case only clears the text and
     * shows it again.
     */
    private void FeedPrepare() {
        FeedDialog = new Dialog(this);
        FeedDialog.setContentView(R.layout.feedback);
        FeedDialog.setTitle("User Feedback");
        FeedDialog.setCancelable(false);
        FeedDialog.getWindow().setGravity(Gravity.CENTER);

        Button btnok = FeedDialog.findViewById(R.id.feedyes);
        Button btnno = FeedDialog.findViewById(R.id.feedno);
        FeedText = FeedDialog.findViewById(R.id.feedtext);
        FeedText.setText("");
        FeedText.setHint("Please Enter Feedback");
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedDialog.cancel();
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text shorter than five characters is rejected in place and the dialog stays
                // open; for example "ok" (2) is cleared with a new hint, while "great" (5) is
                // sent.
                if (FeedText.getText().toString().length() < 5) {
                    FeedText.setText("");
                    FeedText.setHint("Please Enter Valid Feedback");
                } else {
                    // The text is read before cancel so the task receives it; the dialog closes at
                    // once and the result arrives later as a queued dialog.
                    new UserFeedback().execute(FeedText.getText().toString());
                    FeedDialog.cancel();
                }
            }
        });
    }


    /**
     * Starts from the GPS provider state in onCreate and follows the listener's enable and disable
     * callbacks; it only decides whether a missing location triggers the GPS dialog.
     */
    private Boolean GpsEnabled = false;
    Timer timer1;
    /**
     * Sends one complaint as a GET query and reports the JSON reply. Parameters by index: 0 name,
     * 1 phone, 2 vehicle number, 3 latitude, 4 longitude, 5 problem type, 6 user id, 7 a code that
     * appears only in the log. The reply is read into content and handled on the UI thread in
     * onPostExecute.
     */
    private class SubmitComplainOperation extends AsyncTask<String, Void, String> {
        String content = "";
        String content2 = "";
        String line;
        String content3;
        String ErrorMessage = "";
        String ProblemType;
        String Protective;
        /**
         * Holds the base URL; doInBackground appends the query to it, so each task instance builds
         * one request.
         */
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/complaint-registration2.php?";
        @Override
        protected String doInBackground(String... data) {

            String name = data[0];
            String phone = data[1];
            String problemtype = data[5];
            String lat = data[3];
            String lng = data[4];
            String vehicleno = data[2];
            String user_id = data[6];


            // ProblemType keeps the unencoded text so the local complaint record stores readable
            // words.
            Protective = data[7];
            ProblemType = problemtype;
            // Only the free-text fields are URL-encoded; user_id, lat and lng are appended as they
            // are, and lat/lng come from Double.toString.
            try {
                name = URLEncoder.encode(name, "UTF-8");
                phone = URLEncoder.encode(phone, "UTF-8");
                vehicleno = URLEncoder.encode(vehicleno, "UTF-8");
                problemtype = URLEncoder.encode(problemtype, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            UrlMessage = UrlMessage + "user_id=" + user_id + "&name=" + name + "&phone=" + phone + "&vehicle_no=" + vehicleno + "&problem_type=" + problemtype + "&lat=" + lat + "&lng=" + lng;
           // URLEncoder has already turned spaces in the encoded fields into '+', so this
           // replacement only touches the parts appended unencoded.
           UrlMessage  = UrlMessage.replaceAll(" ", "%20");
            try {
                URL url = new URL(UrlMessage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                //Read data responce.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Each line is appended with a trailing newline; on a connection or read error
                // content stays empty or partial, and the JSON parse in onPostExecute then falls
                // into the error path.
                while ((line = reader.readLine()) != null) {
                    content += line + "\n";
                }
                reader.close();
                conn.disconnect();
            } catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            } catch (IOException e) {
                ErrorMessage = e.getMessage().toString();
            }
            // The result goes back through the content field, not the return value, so
            // onPostExecute ignores its argument.
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is created in onCreate; this task must only start after that, which
            // holds for the form and panic paths.
            progressDialog.setMessage("Submiting Complain Please Wait...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            // Protective, the code from index 7, only appears here in the log.
            Log.d("Complaint", "Complaint : "+ Protective +" :: " +content);
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }


            try {
                // A reply with success "1" stores the complaint locally and hides the form, "2"
                // also hides the form but reports a location outside the jurisdiction, and
                // anything else or unparsable JSON shows a network error unless ComplaintMode is
                // 3.
                JSONObject mainJson = new JSONObject(content);
                String Result = mainJson.getString("success");
                if (Result.equals("1")) {
                    int Complaint_id = mainJson.getInt("complaint_id");
                    // The server-issued complaint_id becomes the local record key, stored with the
                    // unencoded problem type and status 1.
                    db.AddUpdateComplaint(Complaint_id, ProblemType, 1);
                    // ShowDialogBox only queues the message; the timer displays it on a later
                    // tick.
                    ShowDialogBox("Complaint submitted successfully ", "Dear " + LoggedInName + "," + "\nYour complaint submitted successfully");
                    ComplainLayout.setVisibility(View.INVISIBLE);
                } else if (Result.equals("2")) {
                    ShowDialogBox("CDA ", "Your Complaint is Submitted but We Found Your Location Out of our Juridiction.");
                    ComplainLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (ComplaintMode != 3) {
                        ShowDialogBox("Network Error", "Please check you internet connection and try again.");
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Server Responce Error", Toast.LENGTH_SHORT).show();
                if (ComplaintMode != 3) {
                    ShowDialogBox("Network Error", "Please check you internet connection and try again.");
                }
            }
        }
    }
    /**
     * Checks run in a fixed order: a GPS fix must exist, then a real problem type must be chosen,
     * then the vehicle number needs at least two characters ("AB" passes, "A" is rejected); only
     * then is a task started with code "1".
     */
    private void SubmitComplainFunc() {
        String probType;
        String VehicleNumber = "";
        String LatText = "";
        String LngText = "";

        VehicleRegistration = findViewById(R.id.VehicleNumber);
        MyApplication myApp = (MyApplication) getApplication();
        // MyApplication.MyLocation is filled by the location listener; before the first fix it is
        // null and no form field is checked.
        if (myApp.MyLocation != null) {
            LatText = Double.toString(myApp.MyLocation.getLatitude());
            LngText = Double.toString(myApp.MyLocation.getLongitude());

            probType = complaintspinner.getSelectedItem().toString();
            VehicleNumber = VehicleRegistration.getText().toString();
            // Compared by text against the placeholder placed first in the spinner items in
            // onCreate, so both strings must stay identical.
            if (probType.equals("Please Select Problem Type")) {
                AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                alertDialog.setTitle("Complaint Type Not Selected");
                // The dialog body repeats the selected text, which here is the placeholder itself.
                alertDialog.setMessage(probType);
                alertDialog.show();
            } else {
                if (VehicleNumber.length() < 2) {
                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                    alertDialog.setTitle("Invalid Vehicle Number");
                    alertDialog.setMessage("Please Enter Vehicle Registration Number");
                    alertDialog.show();
                } else {
                    ComplaintMode = 0;
                    new SubmitComplainOperation().execute(LoggedInName, LoggedInPhone, VehicleNumber, LatText, LngText, probType, LoggedInUserID, "1");
                }
            }
        } else {
            // With no fix but GPS switched on, nothing is shown and the tap has no effect until a
            // fix arrives.
            if (!GpsEnabled) {
                ShowDialogBox("GPS Location Not Found", "Please Check Location Enabled");
            }
        }
    }
    /**
     * Holds speech waiting for the engine to initialise; it is drained by CallTTS and is separate
     * from MyApplication.PendingVoices, which the timer drains.
     */
    ArrayList<String> PendingVoices = new ArrayList<String>();
        /**
         * The Handler is created on the calling thread, the UI thread from onCreate, so every
         * tick's body runs there even though Timer fires on its own thread; AsyncTask.execute and
         * dialogs need that thread. Tasks started from the UI thread with execute() run one after
         * another on a single background thread, so ticks that start new tasks before earlier ones
         * finish only lengthen the queue.
         */
        public void toCallAsynchronous() {
        final Handler handler = new Handler();
        MainTimer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            MyApplication app = (MyApplication) getApplication();
                            // Announcements queued by CheckForMessageUpdate are spoken on the tick
                            // after the one that queued them, and only once the engine is ready.
                            if (app.PendingVoices.size() > 0){
                                CallTTSGlobal();}


                            new CheckForMessageUpdate().execute();
                            // The flag is written as 1 at the end of a fully successful
                            // SaveMessages; until then every tick repeats the full download of
                            // messages, zones and sectors.
                            if (db.getApp_DataLoaded() == 1){

                                new LoadMessages_Again().execute();

                                Log.d("Timer ", "Timer Called 1 : ");
                            }

                            else {
                                Log.d("Timer ", "Timer Called 2 : ");
                                new LoadMessages().execute();
                            }

                            // alertDialog2 is created unshown in onCreate so this check passes
                            // from the first tick; at most one queued message is displayed per
                            // tick and only after the previous one is closed.
                            if (alertDialog2 != null){

                                if (!alertDialog2.isShowing()){
                                    // Titles and messages are taken from index 0 of both lists, so
                                    // they come out in the order ShowDialogBox queued them; three
                                    // queued items need at least three ticks.
                                    if (Dtag.size() >0 && DMes.size()>0){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                        alertDialog2 = builder.create();
                                        alertDialog2.setTitle(Dtag.get(0));
                                        alertDialog2.setMessage(DMes.get(0));
                                        // Entries are removed only after a successful show; while
                                        // another window such as the form dialogs has focus they
                                        // stay queued for the next tick.
                                        if (hasWindowFocus()) {
                                            alertDialog2.show();
                                            Dtag.remove(0);
                                            DMes.remove(0);
                                        }
                                    }
                                }
                                }
                        } catch (Exception e) {

                            // Any exception during the tick, including from the database reads,
                            // calls db.AddSETTINGS() and ends that tick; the next tick starts
                            // over.
                            db.AddSETTINGS();
                            Log.d("Timer ", "Timer Called 2 : "+ e.toString());
                        }
                    }
                });
            }
        };
        // First run after 5 seconds, then every 5 seconds measured from the end of the previous
        // run, as Timer.schedule uses fixed delay.
        MainTimer.schedule(doAsynchronousTask, 5000, 5000);
    }
    // UserFeedback
    private class UserFeedback extends AsyncTask<String, Void, String> {
        String content = "";
        String content2 = "";
        String line;
        String content3;
        String ErrorMessage = "";
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/user-feedback.php?";
        @Override
        protected String doInBackground(String... data) {
            String message = data[0];
            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // user_id goes in unencoded; the message was encoded above, so the space replacement
            // only affects the user id part.
            UrlMessage = UrlMessage + "user_id=" + LoggedInUserID;
            UrlMessage = UrlMessage + "&message=" + message;
            UrlMessage = UrlMessage.replaceAll(" ", "%20");
            try {
                URL url = new URL(UrlMessage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                // Feedback and the polling tasks use 5-second connect and read timeouts, half the
                // complaint task's 10 seconds.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                //Read data responce.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    content += line + "\n";
                }
            } catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            } catch (IOException e) {
                ErrorMessage = "Errror";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Submiting Feedback Please Wait...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            try {
                JSONObject mainJson = new JSONObject(content);
                // Only an integer success of 1 counts as delivered; any other value, a missing key
                // or an unparsable body produces the same failure message.
                if (mainJson.getInt("success") == 1) {
                    ShowDialogBox("Feedback", "Dear, " + LoggedInName + "\n Your Feedback submitted successfully");
                } else {
                    ShowDialogBox("Feedback", "Dear, " + LoggedInName + "\n Error submitting feedback. Please try again later or check your internet connection");
                }
            } catch (JSONException e) {
                ShowDialogBox("Feedback", "Dear, " + LoggedInName + "\n Error submitting feedback. Please try again later or check your internet connection");
            }
        }
    }
    /**
     * Parallel queues: index i of Dtag is the title for index i of DMes. ShowDialogBox appends to
     * both and the timer removes index 0 from both, so their lengths stay equal.
     */
    ArrayList<String> Dtag = new ArrayList<>();
    ArrayList<String> DMes = new ArrayList<>();
    AlertDialog alertDialog2;
    /**
     * Does not display anything; it queues the pair for the timer, so it can be called from any
     * callback without a window focus check.
     */
    public void ShowDialogBox(String title, String message) {
        Dtag.add(title);
        DMes.add(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the voice data check started in onCreate; other request codes are ignored.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                myTTS = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Any status other than ERROR means the engine is ready, so UK English is
                        // set, speech is enabled and the local queue is spoken.
                        if (status != TextToSpeech.ERROR) {
                            myTTS.setLanguage(Locale.UK);
                            TTSEnabled = true;
                            CallTTS();
                        }
                    }
                });

            } else {
                // Without voice data the user is sent to install it and TTSEnabled stays false, so
                // both speech queues keep growing until a later successful check.
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
    }
    /**
     * One DBHandler is shared by the UI thread and the background parts of every task here,
     * including the save tasks' doInBackground.
     */
    DBHandler db = new DBHandler(this);
    /**
     * Replaced with the latest list by RefreshTraffic and RefreshMessages.
     */
    ArrayList<MessagClass> messages = new ArrayList<MessagClass>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar; the
        // NullPointerException is caught so onCreate continues.
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
        }
        setContentView(R.layout.activity_home);

        SwitchBtn = findViewById(R.id.Switch);
        SwitchBtn.setOnClickListener(this);

        TravelTimeBtn = findViewById(R.id.TravelTime);
        TravelTimeBtn.setOnClickListener(this);

        RadioB = findViewById(R.id.Radiob);
        RadioB.setOnClickListener(this);

        ChatButton = findViewById(R.id.BtnChat);
        ChatButton.setOnClickListener(this);

        FeedButton = findViewById(R.id.btnFeed);
        FeedButton.setOnClickListener(this);

        HazardsBtn = findViewById(R.id.Hazards);
        HazardsBtn.setOnClickListener(this);

        Fuelbutton = findViewById(R.id.fuelStationBtn);
        Fuelbutton.setOnClickListener(this);

        TrafficBtn = findViewById(R.id.Conggestion);
        TrafficBtn.setOnClickListener(this);

        PanicButton = findViewById(R.id.panicBtn);
        PanicButton.setOnClickListener(this);


        LogoutBtn = findViewById(R.id.LogoutBtn);
        LogoutBtn.setOnClickListener(this);


        ComplainLayout = findViewById(R.id.ComplainLayout);
        ComplainLayout.setVisibility(View.INVISIBLE);


        findViewById(R.id.submitcomplain).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);


        // The first entry is the placeholder that SubmitComplainFunc rejects; the rest are the
        // selectable problem types sent as problem_type.
        String[] items = new String[]{"Please Select Problem Type", "Medical Emergency", "Mechanical Breakdown", "Fuel Exhaustion", "Road Crash", "Recovery", "Other"};
        complaintspinner = findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        complaintspinner.setAdapter(adapter);
        complaintspinner.requestFocus();
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ACTION_CHECK_TTS_DATA is answered in onActivityResult; if no app handles it,
        // ActivityNotFoundException leaves text-to-speech disabled.
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
        } catch (ActivityNotFoundException e) {
            TTSEnabled = false;
        }

        // Keys written by the login flow; logout overwrites them with empty strings rather than
        // removing them.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        LoggedInName = sharedPreferences.getString("Name1", null);
        LoggedInPhone = sharedPreferences.getString("Phone1", null);
        LoggedInUserID = sharedPreferences.getString("UserID1", null);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        GpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Every fix becomes MyApplication.MyLocation for complaint submission. While
        // CheckSectionInfo is false, or no earlier fix exists, the fix is only remembered as
        // PreviousLocation; after that each fix starts a GetSectionInfo task with the new and the
        // previous fix.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ((MyApplication) getApplication()).MyLocation = location;
                NewLocation = new LatLng(location.getLatitude(), location.getLongitude());
                if (CheckSectionInfo && PreviousLocation != null)
                    new GetSectionInfo().execute(NewLocation, PreviousLocation);
                else
                    PreviousLocation = NewLocation;
            }

            @Override
            public void onProviderEnabled(String provider) {
                GpsEnabled = true;
            }

            @Override
            public void onProviderDisabled(String provider) {
                GpsEnabled = false;
            }
        };
        // Asks for a fix at most every 1000 ms with no minimum distance, so a moving device
        // reports about once a second; the call needs location permission already granted and
        // throws SecurityException without it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

        // The timer starts before progressDialog exists, but its first run is five seconds away;
        // RefreshMarkers(0) fills MyApplication's markers from the database immediately.
        toCallAsynchronous();
        RefreshMarkers(0);
        progressDialog = new ProgressDialog(this);


        // The MediaPlayer and its prepared state live in MyApplication, so a stream started by an
        // earlier instance of this activity keeps playing and can be stopped from here.
        MyApplication app = (MyApplication) getApplication();
        mediaPlayer = app.mediaPlayer;
        this.initialStage = app.InitialStage;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        App_Version = 9;

        // Created unshown so the timer's dialog queue has a non-null, not-showing dialog to test
        // on its first tick.
        alertDialog2 = new AlertDialog.Builder(HomeActivity.this).create();



        // Both dialogs are built once and reused; their buttons reach the activity's fields and
        // tasks.
        FeedPrepare();
        PanicPrepare();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_launcher_foreground);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling timer and GPS updates; AsyncTasks already queued still run and post
        // back to this instance.
        MainTimer.cancel();
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Log.d("Data Refresh", "Button: " + v.getId());
        // The case labels are layout ids from activity_home plus the submit and close buttons of
        // the complaint form.
        switch (v.getId()) {

            case R.id.Switch: {
                // Shows the complaint form; the close button or a successful submission hides it
                // again.
                ComplainLayout.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.Hazards: {
                // Reloads messages from the database into MyApplication before VmsMarkers starts,
                // so that screen reads the latest lists.
                RefreshMessages();
                Intent intent = new Intent(this, VmsMarkers.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_animation);
                break;
            }

            case R.id.panicBtn: {
                Toast.makeText(getApplicationContext(),"Under Development",Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.Conggestion: {
                // Loads traffic into MyApplication and sets MarkerType 0 before the map opens.
                RefreshTraffic();

                // From here on every GPS fix triggers a section lookup; nothing in this class sets
                // the flag back to false.
                CheckSectionInfo = true;
                Intent intent = new Intent(this, MapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_animation);
                break;
            }
            case R.id.fuelStationBtn: {
                Intent intent = new Intent(this, MapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // MarkerType 2 is set before the map starts, so the map opens with type 2
                // selected.
                RefreshMarkers(2);
                startActivity(intent);
                break;
            }


            case R.id.TravelTime: {
                Intent intent = new Intent(this, ActivityTime.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_out, R.anim.no_animation);
                break;
            }
            case R.id.BtnChat: {
                Toast.makeText(getApplicationContext(),"Under Development",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, TrafficGraph.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            }

            case R.id.btnFeed: {
                // Clears any previous text and restores the hint before the reused dialog is
                // shown.
                FeedText.setText("");
                FeedText.setHint("Please Enter Feedback");
                FeedDialog.show();
                break;
            }

            case R.id.Radiob: {


                // Toggle: a first tap starts the stream (through Player when nothing is prepared,
                // otherwise by resuming) and a second tap stops it. playPause becomes true before
                // preparation ends, so a tap while "Streaming..." is shown takes the stop branch.
                if (!this.playPause) {
                    if (this.initialStage) {
                        new Player().execute("http://s21.myradiostream.com:9520/;");
                    } else {
                        // A prepared player that is paused or not yet started is started directly,
                        // with no new preparation.
                        if (!this.mediaPlayer.isPlaying())
                            this.mediaPlayer.start();
                    }
                    this.playPause = true;
                }
                else {
                    if (this.mediaPlayer.isPlaying()) {
                        MyApplication myApp = (MyApplication) getApplication();
                        // stop() and reset() return the player to its idle state, so the next play
                        // must set the source and prepare again; both the activity and
                        // MyApplication are marked to take the Player path.
                        myApp.InitialStage = true;


                        this.initialStage = true;
                        this.playPause = false;
                        this.mediaPlayer.stop();
                        this.mediaPlayer.reset();
                        Drawable drawable = getResources().getDrawable(R.drawable.bg_btn);
                        RadioB.setBackground(drawable);
                        RadioB.setImageResource(R.drawable.ic_radio);


                    }
                    // Runs even when the player was not playing, such as a second tap during
                    // preparation, so the next tap tries to play again.
                    this.playPause = false;

                }


                break;
            }

            case R.id.LogoutBtn: {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // Blanks the stored identity; commit() writes synchronously, before the Login
                // screen starts and reads the preferences.
                editor.putString("Name1", "");
                editor.putString("Phone1", "");
                editor.putString("UserID1", "");
                editor.commit();
                Intent intent = new Intent(this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The timer is stopped here because finish() alone leaves it running until
                // onDestroy.
                MainTimer.cancel();
                startActivity(intent);
                this.finish();
                break;
            }

            case R.id.submitcomplain: {
                SubmitComplainFunc();
                break;
            }

            //Close Complain Layout
            case R.id.close: {
                ComplainLayout.setVisibility(View.INVISIBLE);
                break;
            }




            default:
                break;
        }
    }


    /**
     * Speaks and removes items from the front of the local queue until it is empty; QUEUE_ADD
     * appends to speech already playing. If the engine object is missing the items are still
     * dropped, and while speech is disabled nothing is removed.
     */
    private void CallTTS() {
        if (TTSEnabled) {
            while (PendingVoices.size() > 0) {
                if (myTTS != null) {
                    myTTS.speak(PendingVoices.get(0), TextToSpeech.QUEUE_ADD, null);
                }
                PendingVoices.remove(0);
            }
        }
    }

    /**
     * Same draining rule as CallTTS, applied to MyApplication's queue that CheckForMessageUpdate
     * fills.
     */
    private void CallTTSGlobal() {
        MyApplication app = (MyApplication) getApplication();
        if (TTSEnabled) {
            while (app.PendingVoices.size() > 0) {
                if (myTTS != null) {
                    myTTS.speak(app.PendingVoices.get(0), TextToSpeech.QUEUE_ADD, null);
                }
                app.PendingVoices.remove(0);
            }
        }
    }
    /**
     * Decides whether AppUpdateBox adds a "Later" button; CheckForMessageUpdate sets it just
     * before calling.
     */
    Boolean Must_Update = false;
    /**
     * Shows a non-cancelable update prompt. "Update" closes every activity in this task with
     * finishAffinity and opens the app's store page through ACTION_VIEW; "Later" is added only
     * when the update is not mandatory.
     */
    public void AppUpdateBox(String title) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.brivimex.developer.cdacris"));
                finishAffinity();
                startActivity(intent);
            }
        });
        if (Must_Update == false) {
            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Copies list-box entries and traffic data from the database into MyApplication, turns traffic
     * display on and selects MarkerType 0 for the map screen.
     */
    private void RefreshTraffic() {
        MyApplication app = (MyApplication) getApplication();
        app.MyList = db.GetListBox();
        app.GlobalTraffic = db.GetTraffic();
        messages = app.GlobalTraffic;
        app.ShowTraffic = true;
        app.MarkerType = 0;
        Log.d("Data Refresh", "Traffic ");
    }

    // Checks for new messages and app updates
    private class CheckForMessageUpdate extends AsyncTask<String, Void, String> {
        String content = "";
        String content2 = "";
        String line;
        String content3;
        String ErrorMessage = "";
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/check-new-updates.php?";
        @Override
        protected String doInBackground(String... data) {
            UrlMessage = UrlMessage + "user_id=" + LoggedInUserID ;
            UrlMessage = UrlMessage + "&app_version="+Integer.toString(App_Version);

            try {
                URL url = new URL(UrlMessage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                //Read data responce.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    content += line + "\n";
                }
                reader.close();
                conn.disconnect();
            } catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            } catch (IOException e) {
                ErrorMessage = "Errror";
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("Data Refresh", "Check New: " + content + " :: " + UrlMessage);
            JSONObject mainJson;

            //Message Update
            try {
                mainJson = new JSONObject(content);

                // getInt throws when this key is missing or not a number, jumping to the outer
                // catch before anything else is read.
                int msgUpdate = (mainJson.getInt("new_vms_update"));
                try {
                    int app_Update = (mainJson.getInt("app_update"));
                    int New_Version = (mainJson.getInt("new_app_version"));
                    Log.d("App Version","New Version "+ Integer.toString(App_Version));
                    // Example: App_Version 9 and new_app_version 10 with app_update 2 shows a
                    // prompt without "Later"; app_update 1 shows one with it; any other app_update
                    // leaves the flag false, so the next tick checks again.
                    if (New_Version > App_Version ) {
                        if (App_Update_Message == false) {
                            if (app_Update == 2) {
                                App_Update_Message = true;
                                Must_Update = true;
                                AppUpdateBox("New version is available \nPlease update");
                            } else if (app_Update == 1) {
                                App_Update_Message = true;
                                Must_Update = false;

                                AppUpdateBox("New version is available \nPlease update");
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    MyApplication myApp = (MyApplication) getApplication();
                    String msgtemp = (mainJson.getString("message"));
                    // A reply with a message stores it as a chat entry, flags it in MyApplication
                    // and queues a spoken announcement; replies without the key change nothing
                    // here.
                    db.AddChat(0, 0, msgtemp);
                    myApp.NewMessageText = msgtemp;
                    myApp.NewMessage = true;
                    myApp.PendingVoices.add("New Message Recieved ,  :  " + msgtemp);
                } catch (JSONException e) {
                }


            } catch (JSONException e) {
            }

        }
        private void ClearComplaint() {
        }
    }

    /**
     * Runs on the UI thread from the Hazards button and on a background thread from
     * SaveMessagesUpdated; either way it republishes the stored messages into MyApplication.
     */
    private void RefreshMessages() {
        MyApplication app = (MyApplication) getApplication();
        app.MyList = db.GetListBox();
        app.GlobalMessages = db.GetMessages();
        messages = app.GlobalMessages;
        Log.d("Data Refresh", "Refresh Called : ");
    }

    /**
     * type selects which markers the map shows: 0 at startup, 1 after marker updates arrive, 2
     * from the fuel button.
     */
    private void RefreshMarkers(int type){
        MyApplication app = (MyApplication) getApplication();
        app.GlobalMarkers = db.GetMarker();
        app.MarkerType = type ;
        Log.d("Data Refresh", "RefreshMarkers Called : ");
    }

    /**
     * Reloads markers like RefreshMarkers but leaves MarkerType unchanged.
     */
    private void RefreshFuel() {
        MyApplication app = (MyApplication) getApplication();
        app.GlobalMarkers = db.GetMarker();
        Log.d("Data Refresh", "RefreshMarkers Called : ");
    }
    // Loading message and marker updates
    private class LoadMessages_Again extends AsyncTask<String, Void, String> {
        String content = "";
        String content2 = "";
        String content3 = "";
        String line;
        String ErrorMessage = "";
        /**
         * Field initialisers run when the task is created on the UI thread, so each task uses the
         * user id current at that moment.
         */
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/travel-advisory-road-messages-single-dimension.php?check_updates=1"+ "&user_id=" + LoggedInUserID;
        String UrlMarker = "http://" + ServerIP + "/cris/php-resources/apis/get-markers.php?check_updates=1" + "&user_id=" + LoggedInUserID;

        @Override
        protected String doInBackground(String... data) {


            UrlMessage = UrlMessage.replaceAll(" ", "%20");
            // Messages are requested first; a marker request is made only after the message
            // response has been read completely.
            try {
                URL url = new URL(UrlMessage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                //Read data responce.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    content += line + "\n";
                }
                reader.close();
                conn.disconnect();

                //Marker Request
                URL url1 = new URL(UrlMarker);
                HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
                conn1.setRequestMethod("GET");
                conn1.setDoOutput(true);
                conn1.setConnectTimeout(5000);
                conn1.setReadTimeout(5000);
                conn1.connect();
                //Read data responce.
                BufferedReader reader1 = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                while ((line = reader1.readLine()) != null) {
                    content3 += line + "\n";
                }
                reader1.close();
                conn1.disconnect();

            }
            catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            }
            catch (IOException e) {
                ErrorMessage = "Errror";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Data Refresh", "Load Again Called : " + content + " :: " + UrlMessage);
            // Hands both responses to SaveMessagesUpdated through activity fields; an empty string
            // makes that task's JSON parsing fail and its catch blocks skip the save.
            MessageContent = content;
            MarkerContent = content3;

            new SaveMessagesUpdated().execute();
        }
    }

    /**
     * First-run loader: downloads the user's messages, then all zones, then all sectors in one
     * try, so a failure stops the remaining requests and leaves their strings empty.
     */
    private class LoadMessages extends AsyncTask<String, Void, String> {
        String content = "";
        String content2 = "";
        String content3 = "";
        String line;
        String ErrorMessage = "";
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/travel-advisory-road-messages-single-dimension.php?user_id=" + LoggedInUserID;
        String UrlZone = "http://" + ServerIP + "/cris/php-resources/apis/zones.php";
        String UrlSector = "http://" + ServerIP + "/cris/php-resources/apis/sectors.php";

        @Override
        protected String doInBackground(String... data) {


            UrlMessage = UrlMessage.replaceAll(" ", "%20");
            try {

                URL url = new URL(UrlMessage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                //Read data responce.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    content += line + "\n";
                }
                URL url2 = new URL(UrlZone);
                HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                conn2.setRequestMethod("GET");
                conn2.setDoOutput(true);
                conn2.setConnectTimeout(5000);
                conn2.setReadTimeout(5000);
                conn2.connect();
                //Read data responce.
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                while ((line = reader2.readLine()) != null) {
                    content2 += line + "\n";
                }
                URL url3 = new URL(UrlSector);
                HttpURLConnection conn3 = (HttpURLConnection) url3.openConnection();
                conn3.setRequestMethod("GET");
                conn3.setDoOutput(true);
                conn3.setConnectTimeout(5000);
                conn3.setReadTimeout(5000);
                conn3.connect();
                //Read data responce.
                BufferedReader reader3 = new BufferedReader(new InputStreamReader(conn3.getInputStream()));
                while ((line = reader3.readLine()) != null) {
                    content3 += line + "\n";
                }
            }
            catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            }
            catch (IOException e) {
                ErrorMessage = "Errror";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Data Refresh", "Load Messages Called : ");
            MessageContent = content;
            ZoneContent = content2;
            SectorContent = content3;
            Log.d("Reply", "Reply Zone : " + ZoneContent);
            Log.d("Reply", "Reply Zone : " + SectorContent);
            // Parsing and database writes happen in SaveMessages' background step, keeping the UI
            // thread free.
            new SaveMessages().execute();
        }
    }

    private class SaveMessages extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // All three responses are parsed before any row is written, so an empty or broken
                // response saves nothing and leaves the loaded flag at 0 for a retry on the next
                // tick.
                JSONArray jsonarr = new JSONArray(MessageContent);
                JSONArray jsonarrzones = new JSONArray(ZoneContent);
                JSONArray jsonarrsectors = new JSONArray(SectorContent);

                int msgid, secid, zonid, startkm, endkm, active, prio;
                Double lat, lng;
                String msg, beat;
                // Zones are written before sectors, and sectors before messages; a missing key in
                // any object throws and stops the remaining rows, while rows already written stay.
                for (int i = 0, len = jsonarrzones.length(); i < len; i += 1) {

                    JSONObject childJSONObject = jsonarrzones.getJSONObject(i);

                    int id1 = childJSONObject.getInt("zone_id");
                    String name1 = childJSONObject.getString("zone_name");
                    String contact_det = childJSONObject.getString("zone_desc");
                    String contact_no = childJSONObject.getString("zone_contact");

                    Zone_Helper zn = new Zone_Helper(id1, name1, contact_det, contact_no);

                    db.AddUpdateZone(zn);
                }

                for (int i = 0, len = jsonarrsectors.length(); i < len; i += 1) {

                    JSONObject childJSONObject = jsonarrsectors.getJSONObject(i);

                    int id2 = childJSONObject.getInt("sector_id");
                    int z_id = childJSONObject.getInt("zone_id");
                    String name2 = childJSONObject.getString("sector_name");
                    String s_contact = childJSONObject.getString("sector_contact");
                    String s_desc = childJSONObject.getString("sector_desc");

                    Sector_Helper s = new Sector_Helper(id2, name2, s_desc, s_contact, z_id);

                    db.AddUpdateSector(s);
                }
                // Each message object must carry every key read below; getInt and getDouble throw
                // when one is missing or of the wrong type.
                for (int i = 0, len = jsonarr.length(); i < len; i += 1) {


                    JSONObject childJSONObject = jsonarr.getJSONObject(i);
                    msgid = childJSONObject.getInt("message_id");
                    secid = childJSONObject.getInt("sector_id");
                    zonid = childJSONObject.getInt("zone_id");
                    startkm = childJSONObject.getInt("start_km_id");
                    endkm = childJSONObject.getInt("end_km_id");
                    active = childJSONObject.getInt("active");
                    prio = childJSONObject.getInt("priority");
                    lat = childJSONObject.getDouble("lat");
                    lng = childJSONObject.getDouble("lng");
                    msg = childJSONObject.getString("message");
                    beat = childJSONObject.getString("beat");

                    Message_Helper h = new Message_Helper(msgid, msg, beat, active, startkm, endkm, prio, secid, zonid, lat, lng);

                    db.AddUpdateMessage(h);
                }
                // Publishes the stored lists to MyApplication and only then marks the full load
                // done, switching later ticks to LoadMessages_Again.
                MyApplication app = (MyApplication) getApplication();
                app.MyList = db.GetListBox();
                app.GlobalMessages = db.GetMessages();
                db.Update_App_Data_Loaded(1);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Applies incremental updates in two independent try blocks, so a broken message response does
     * not stop the marker update and the reverse.
     */
    private class SaveMessagesUpdated extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONArray jsonarr = new JSONArray(MessageContent);

                int msgid, secid, zonid, startkm, endkm, active, prio;
                Double lat, lng;
                String msg, beat;
                for (int i = 0, len = jsonarr.length(); i < len; i += 1) {


                    JSONObject childJSONObject = jsonarr.getJSONObject(i);
                    msgid = childJSONObject.getInt("message_id");
                    secid = childJSONObject.getInt("sector_id");
                    zonid = childJSONObject.getInt("zone_id");
                    startkm = childJSONObject.getInt("start_km_id");
                    endkm = childJSONObject.getInt("end_km_id");
                    active = childJSONObject.getInt("active");
                    prio = childJSONObject.getInt("priority");
                    lat = childJSONObject.getDouble("lat");
                    lng = childJSONObject.getDouble("lng");
                    msg = childJSONObject.getString("message");
                    beat = childJSONObject.getString("beat");

                    Message_Helper h = new Message_Helper(msgid, msg, beat, active, startkm, endkm, prio, secid, zonid, lat, lng);

                    db.AddUpdateMessage(h);

                    Log.d("Data Refresh", "Data Updated " + h);
                }

                // An empty update array leaves MyApplication's lists untouched, avoiding a
                // database reload on every quiet tick.
                if (jsonarr.length() > 0) {
                    RefreshMessages();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("Data Refresh", "Data Updated" + e.getMessage());
            }
                try {
                    Log.d("Data Refresh", "MarkerContent " + MarkerContent);
                    // Each marker carries its id, status, type, coordinates, title, description
                    // and icon URL; AddUpdateMarker receives them keyed by marker_id.
                    JSONArray jsonarr = new JSONArray(MarkerContent);
                    for (int i = 0, len = jsonarr.length(); i < len; i += 1) {
                        JSONObject childJSONObject = jsonarr.getJSONObject(i);
                        int markerid = childJSONObject.getInt("marker_id");
                        int Status = childJSONObject.getInt("status");
                        int markerType = childJSONObject.getInt("type");
                        Double newLat = childJSONObject.getDouble("lat");
                        Double newLng = childJSONObject.getDouble("lng");
                        String title = childJSONObject.getString("title");
                        String detail= childJSONObject.getString("description");
                        String icon_url = childJSONObject.getString("url");
                        Marker_Helper mrk = new Marker_Helper(markerid, title, detail, Status, markerType, newLat, newLng, icon_url);

                        db.AddUpdateMarker(mrk);

                    }
                    // Any non-empty marker update also sets MarkerType to 1, replacing the type
                    // chosen at startup or by the fuel button.
                    if (jsonarr.length() > 0) {
                        RefreshMarkers(1);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return null;
        }
    }
    /**
     * Stays false until the traffic button is pressed; only then do GPS fixes start section
     * lookups.
     */
    boolean CheckSectionInfo = false;
    /**
     * Sends the current fix (params[0]) and the previous fix (params[1]) to the server and stores
     * the reported current and next road section, travel times and remaining distance in
     * MyApplication.MYTraffic.
     */
    private  class GetSectionInfo extends AsyncTask<LatLng, Void, String> {
        String content = "";
        String content2 = "";
        String line;
        String content3;
        String ErrorMessage = "";
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/get-section-info.php?";

        @Override
        protected String doInBackground(LatLng... params) {

            LatLng current = params[0];
            LatLng previous = params[1];

            // Coordinates go in as Double.toString output without encoding.
            UrlMessage = UrlMessage + "lat_cur=" + Double.toString(current.latitude);
            UrlMessage = UrlMessage + "&lng_cur=" + Double.toString(current.longitude);
            UrlMessage = UrlMessage + "&lat_prv=" + Double.toString(previous.latitude);
            UrlMessage = UrlMessage + "&lng_prv=" + Double.toString(previous.longitude);

            try {

                URL url = new URL(UrlMessage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                //Read data responce.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    content += line + "\n";
                }
            }
            catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            }
            catch (IOException e) {
                ErrorMessage = "Errror";
            }
            return null;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs whether or not the lookup succeeded; it takes NewLocation as it is now, which
            // may already be a later fix than the one this task sent.
            PreviousLocation = NewLocation;

            JSONObject mainJson;
            try {
                MyApplication app = (MyApplication) getApplication();
                // The reply needs cur_section and next_section objects; a missing key stops the
                // remaining assignments, keeping values already written to MYTraffic, such as
                // IsNext.
                mainJson = new JSONObject(content);
                JSONObject child = mainJson.getJSONObject("cur_section");
                JSONObject child2 = mainJson.getJSONObject("next_section");
                app.MYTraffic.IsNext = child2.getInt("is_next_section");
                Log.d("Get Section", "Get Section " + content + " :: " + UrlMessage);
                    app.MYTraffic.Current_Section = child.getString("section_name");
                    app.MYTraffic.Next_Section = child2.getString("section_name");
                    // total_time is split into minutes and seconds: 754 gives 754/60 = 12 and
                    // 754%60 = 34, so "12 min, 34 sec".
                    int temp = child2.getInt("total_time");

                temp = temp/60;
                String NextTime = Integer.toString(temp) + " min, ";
                temp = child2.getInt("total_time")%60;
                NextTime = NextTime + Integer.toString(temp) + " sec";
                // The current section's time is stored as the server's text, while the remaining
                // length is read as an integer.
                app.MYTraffic.Current_TravelTime = child.getString("remaining_time");
                app.MYTraffic.Next_TravelTime = NextTime;
                app.MYTraffic.Current_Distance = child.getInt("remaining_length");
            } catch (JSONException e) {
            }
        }

        private void ClearComplaint() {
        }
    }



    /**
     * Prepares the stream off the UI thread, because prepare() blocks until the source is ready,
     * then starts playback and updates the button on the UI thread.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;

            try {
                // setDataSource only works on an idle player, which is why the stop paths call
                // reset() and set initialStage back to true.
                mediaPlayer.setDataSource(strings[0]);
                // When the stream ends, the player is stopped and reset and this activity's flags
                // return to the not-playing state.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        initialStage = true;
                        playPause = false;
                        mp.stop();
                        mp.reset();
                    }
                });
                mediaPlayer.prepare();
                prepared = true;
            } catch (Exception e) {
                // Any exception, including an IllegalStateException from a player that is not
                // idle, reports failure instead of crashing the background thread.
                prepared = false;
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            MyApplication app = (MyApplication) getApplication();
            try {
                if (progressDialog.isShowing())
                    progressDialog.cancel();
                // On failure the button keeps its idle look and playPause returns to false, so the
                // next tap tries again.
                if (!aBoolean) {
                    playPause = false;
                    return;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_active);
                RadioB.setImageResource(R.drawable.ic_radio_playing);
                RadioB.setBackground(drawable);
                // After a successful start both the activity flag and MyApplication record that a
                // source is prepared, so later taps resume instead of preparing again.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    initialStage = false;
                    app.InitialStage = false;
                }
            }
            catch (NullPointerException ex){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute, so a slow stream keeps the "Streaming..."
            // message on screen.
            progressDialog.setMessage("Streaming...");
            progressDialog.show();
        }
    }

    private void SetAlarm() {
    }
    /**
     * Builds the emergency confirmation dialog once; confirming sends the panic complaint and
     * closes it, and declining only closes it.
     */
    private  void    PanicPrepare (){
        PanicDialog = new Dialog(this);
        PanicDialog.setContentView(R.layout.panic);
        PanicDialog.setTitle("   Emergency ");
        PanicDialog.setCancelable(false);
        PanicDialog.getWindow().setGravity(Gravity.CENTER);

        PanicYes = PanicDialog.findViewById(R.id.PanicOK);
        PanicYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PanicButtonComplaint();
                PanicDialog.dismiss();
            }
        });
        PanicNo = PanicDialog.findViewById(R.id.PanicNo);
        PanicNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PanicDialog.dismiss();
            }
        });
    }
}
