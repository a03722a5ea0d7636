/*
 * Plays an intro animation, then either sends a returning user straight to HomeActivity or shows a
 * name-and-phone form that registers the user over HTTP. onCreate reads the saved Name1, Phone1
 * and UserID1 preferences into UserLoggedIn, and onAnimationEnd checks that flag once the fade-out
 * finishes. A button click validates the fields and starts CheckForLogin, which fetches the
 * server's JSON reply off the main thread. When auto_auth is 1, the reply's user id goes to
 * InitiateLogIN. InitiateLogIN writes the same three preference keys that onCreate reads, so the
 * next launch skips the form.
 */
package com.brivimex.developer.cdacris;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements Animation.AnimationListener,View.OnClickListener {
    EditText name,phone;
    String Guserid,Gname,Gphone,Gpass;
    RelativeLayout layoutC,LogInfo,LoginBackground;
    /**
     * Server host used to build the request URL, read from the "server.ip" system property with a
     * fixed fallback.
     */
    String ServerIP=System.getProperty("server.ip", "203.0.113.10");
    Button reg;
    /**
     * Set only in onCreate from saved preferences, and read in onAnimationEnd to choose between
     * HomeActivity and the login form.
     */
    Boolean UserLoggedIn = false;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, and the catch lets
        // the screen load either way.
        try {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e){}
        setContentView(R.layout.activity_login);
        ImageView LogImg=findViewById(R.id.imageView);
        layoutC=findViewById(R.id.CirLayout);
        LogInfo=findViewById(R.id.LoginUP);
        LoginBackground=findViewById(R.id.LoginBackground);
        LoginBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideKey();
            }
        });
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.roatate);
        LogImg.setAnimation(rotate);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        layoutC.setAnimation(fadeOut);
        // The activity listens to the fade-out on the circle layout, so onAnimationEnd drives what
        // the screen shows next.
        fadeOut.setAnimationListener(this);
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        progressDialog = new ProgressDialog(this);
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gname=sp.getString("Name1", null);
        String gphone=sp.getString("Phone1", null);
        String guserid=sp.getString("UserID1", null);
        // A user counts as logged in only when a user id was saved and the saved name is longer
        // than two characters, so "abc" passes and "ab" does not.
        if(guserid!=null){
            if(gname.length()>2){
                UserLoggedIn=true;
            }
        }
        reg=findViewById(R.id.button2);
        reg.setOnClickListener(this);
        // Enter in the name field moves focus to the phone field. Returning false also leaves the
        // key event to the default handling.
        name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_ENTER){
                    phone.requestFocus();
                }
                return false;
            }
        });
        phone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
             return false;
            }
        });

    }
    /**
     * Hides the soft keyboard for the window that the given view belongs to.
     */
    public  void hideSoftKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Shows the keyboard only if the view accepts focus. SHOW_IMPLICIT marks the request as one
     * the user did not explicitly ask for.
     */
    public void  showSoftKeyboard(View view){
        if(view.requestFocus()){
            InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Hides the circle layout and applies the login background colour. It then either opens
     * HomeActivity for a saved user or reveals the login form.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

               layoutC.setVisibility(View.INVISIBLE);
        LoginBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.LoginBack));
        if(UserLoggedIn){
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, so Back from HomeActivity does not return here.
            finishAffinity();
            startActivity(intent);
        }
        else{
           LogInfo.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The name needs more than three characters and the phone more than six. A 4-character name
     * with a 7-digit phone is sent, while a 3-character name only shows the toast.
     */
    @Override
    public void onClick(View view) {
      if(view.getId()==R.id.button2){
          String Aname=name.getText().toString();
          String Phon=phone.getText().toString();
          if(Aname.length()>3 && Phon.length()>6){
              hideSoftKeyboard(getCurrentFocus());
              Log.d("Login ","Login 123 :  sent ");
              // Runs the request off the main thread, where name and phone arrive as data[0] and
              // data[1].
              new CheckForLogin().execute(Aname, Phon);

          }
          else{
              Toast.makeText(getApplicationContext(),"Please Enter Valid Details",Toast.LENGTH_SHORT).show();
          }
      }

    }
    public void HideKey(){
        hideSoftKeyboard(LoginBackground);
    }
    public void ShowDialogBox(String Tittle, String Body) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(Tittle);
        alertDialog.setMessage(Body);
        alertDialog.show();
    }

    /**
     * Sends name and phone as a GET query and gathers the reply text into content for
     * onPostExecute to parse. doInBackground always returns null, so the result passes through
     * fields.
     */
    private class CheckForLogin extends AsyncTask<String, Void, String> {
        String content = "", content2 = "",content3;
        String ErrorMessage = "",line;
        /**
         * Base URL ending in "?". doInBackground appends the encoded query, and onPostExecute logs
         * the final value.
         */
        String UrlMessage = "http://" + ServerIP + "/cris/php-resources/apis/user-registration.php?";
        @Override
        protected String doInBackground(String... data) {
            String Name = data[0];
            String Phone = data[1];
            try {
                // Both values are UTF-8 URL-encoded, so an & or = typed in the name cannot split
                // the query into extra parameters.
                UrlMessage = UrlMessage + "name=" + URLEncoder.encode(Name, "UTF-8") + "&phone=" + URLEncoder.encode(Phone, "UTF-8");
                UrlMessage = UrlMessage.replaceAll(" ", "%20");
                URL url = new URL(UrlMessage);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
                // Connect and read timeouts are 2000 ms each. A slow or unreachable server raises
                // an IOException, leaving content empty or holding only what was read.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.connect();
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Each line is re-joined with a trailing newline, so content holds the whole body
                // for the JSON parser.
                while ((line = rd.readLine()) != null) {
                    content += line + "\n";
                }
                rd.close();
                connection.disconnect();
            } catch (ProtocolException e) {
                ErrorMessage = e.getMessage().toString();
            } catch (IOException e) {
                ErrorMessage = "Errror";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the main thread and cancels the progress dialog first, so the dialog closes on
         * every JSON outcome. Parsing needs the keys success, user_id and auto_auth.
         */
        @Override
        protected void onPostExecute(String v) {
            Log.d("Login ","Login 123 : "+content+" :::::: "+UrlMessage);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();

                }
                JSONObject json = new JSONObject(content);
                String val = json.getString("success");
                String userid = json.getString("user_id");
                int auth = json.getInt("auto_auth");
                Guserid=userid;
                // Any other auto_auth value ends here with no message, and the form stays in
                // place.
                if (auth == 1) {
                    Toast.makeText(getApplicationContext(),"Login Successfully",Toast.LENGTH_SHORT).show();
                    InitiateLogIN(userid);
                }
            } catch (JSONException e) {
                String resultObj=e.getMessage().toString();
                if(resultObj.contains("End of input")){
                    resultObj="Server Connection Fail, Please Check internet & Try again.";
                }
                Toast.makeText(getApplicationContext(),resultObj,Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows the shared dialog that onPostExecute cancels.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        private void ClearComplaint()
        {
        }
    }
    /**
     * Saves the name and phone as the fields read now, not necessarily the values sent, along with
     * the server's user id. commit writes synchronously before the activity switch.
     */
    public void InitiateLogIN(String guserid){
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("Name1", name.getText().toString());
        editor.putString("Phone1", phone.getText().toString());
        editor.putString("UserID1", guserid);
        editor.commit();
        Intent intent= new Intent(getApplicationContext(),HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finishAffinity();
        startActivity(intent);

    }
}
