/*
 * Shows the conversation for one complaint and lets the logged-in user add to it. History is read
 * from MyApplication.GlobalChats. A message is sent by a background HTTP GET in PostChatMessage,
 * and it is saved to the local database and shown only when the reply has success "1". Incoming
 * messages arrive through MyApplication's NewMessage flag and NewMessageText, which a timer checks
 * once a second and clears after showing. The inner tasks read activity fields such as ServerIP,
 * LoggedInUserID and Ch, so these must be set before a send starts.
 */
package com.brivimex.developer.cdacris;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Chat extends AppCompatActivity {
    private ChatArrayAdapter chatArrayAdapter;
    private ListView listView;
    private EditText chatText;
    private ImageButton buttonSend;
    ProgressBar pb1;
    Button Back,Solve;
    private ProgressDialog progressDialog;
    String ServerIP;
    String LoggedInName;
    String LoggedInPhone;
    String LoggedInUserID;
    /**
     * Direction of the next message that sendChatMessage adds: true for messages sent from here,
     * false for received ones. Callers set it just before each add.
     */
    private boolean side = false;
    boolean ChatSwith=true;
    /**
     * -1 means no chat is selected. InitiateChat sets it, and a solved complaint resets it to -1.
     */
    int SelectedChatIndex =-1;
    Toolbar mToolbar;
    ListView mListView;
    ChatData Ch;
    /**
     * Created in toCallAsynchronous and cancelled in onDestroy, so polling stops with the
     * activity.
     */
    Timer timer;

    /**
     * Adds a message to the chat list and clears the input field.
     *
     * @param message   Message text.
     * @param superUser Text appended below the message.
     * @return True.
     */
    private boolean sendChatMessage(String message, String superUser) {
        // The two line breaks are always added, so with an empty superUser the text "hi" is shown
        // as "hi" followed by two line breaks.
        chatArrayAdapter.add(new ChatMessage(side, message + "\n\n" + superUser));
        chatText.setText("");
        return true;
    }
    /**
     * Shows the stored chat history and sets up the message input.
     *
     * @param  index Index of the selected chat.
     */

    private void InitiateChat(int index) {
        // A new adapter on each call drops anything shown before, so the history is rebuilt from
        // Ch rather than appended.
        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.right);
        listView.setAdapter(chatArrayAdapter);

        SelectedChatIndex =index;

        // Must be looked up before the loop, because sendChatMessage clears chatText on every add.
        chatText = findViewById(R.id.msg);
        // ChatText and ChatDirection are read at the same index, so both lists need the same
        // length. An entry whose direction is true is drawn as a sent message.
        for(int i=0;i<Ch.ChatText.size();i++){
            side = Ch.ChatDirection.get(i);
            sendChatMessage(Ch.ChatText.get(i), "");
        }

        buttonSend.setVisibility(View.VISIBLE);
        chatText.setVisibility(View.VISIBLE);

        chatText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter acts, so one press sends once. The input stays
                // disabled until onPostExecute enables it again.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    chatText.setEnabled(false);
                    buttonSend.performClick();
                    return true;
                }
                return false;
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                side = true;
                // Arguments are given in the order doInBackground reads them: user ID, text,
                // complaint ID. A new task is created each time because an AsyncTask can execute
                // only once.
                new PostChatMessage().execute(LoggedInUserID, chatText.getText().toString(), Integer.toString(Ch.ComplaintID));
                // Stays disabled until the request finishes, so the same text cannot be sent twice
                // while waiting.
                buttonSend.setEnabled(false);

            }
        });


        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatArrayAdapter);

        //to scroll the list view to bottom on data change
        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Selects the last row, count minus one, after each change so the newest message
                // stays in view.
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e){}
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_chat);
        buttonSend = findViewById(R.id.send);

        listView = findViewById(R.id.msgview);
        MyApplication globalVariable = (MyApplication) getApplication();
        // Ch is the shared chat object. InitiateChat reads its history, and the send task reads
        // its ComplaintID.
        Ch = globalVariable.GlobalChats;

         // Runs before the extras are read below. ServerIP and LoggedInUserID are first used when
         // Send is pressed, so this order works.
         InitiateChat(0);

        progressDialog = new ProgressDialog(this);
        //ActionBar
        ImageButton Back=findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed1();
            }
        });

        Bundle extras= getIntent().getExtras();
        // The launching intent must carry the ServerIP and UserID extras, as the intent built in
        // CreateNofication does.
        ServerIP=extras.getString("ServerIP");
        LoggedInUserID=extras.getString("UserID");
        SharedPreferences user = getSharedPreferences("Login", MODE_PRIVATE);
        String UserName= user.getString("Name", null);
        String Phone= user.getString("Phone", null);
        // Name and phone are copied only when a name was saved in the Login preferences; otherwise
        // both fields stay null.
        if(UserName!=null){
            LoggedInName =UserName;
            LoggedInPhone=Phone;
        }
        // Polling starts only after the list, adapter and input exist, because the polling task
        // writes to them.
        toCallAsynchronous();
    }
    @Override
    protected void onDestroy() {
        // Stops the one-second task so it no longer posts work for this activity.
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Reads a string from this app's manifest meta-data. Returns null when the package lookup
     * fails or the key is absent.
     */
    public static String getMetaData(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Helper", "Unable to load meta-data: " + e.getMessage());
        }
        return null;
    }
    private void onBackPressed1() {
                super.onBackPressed();
    }

    public void toCallAsynchronous() {
        // Checks every second for a newly received message and shows it in the chat
        Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            MyApplication globalVariable = (MyApplication) getApplication();
                            // NewMessage is the hand-off flag, set elsewhere together with
                            // NewMessageText. Clearing it after showing the text makes each
                            // message appear once.
                            if (globalVariable.NewMessage) {
                                // false draws the message as received.
                                side = false;
                                sendChatMessage(globalVariable.NewMessageText, "");
                                globalVariable.NewMessage = false;
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // First run after 1000 ms, then every 1000 ms.
        timer.schedule(doAsynchronousTask, 1000, 1000);
    }


    public void ShowDialogBox(String Title,String Content){
        // used to display alart box
        AlertDialog alertDialog = new AlertDialog.Builder(Chat.this).create();
        alertDialog.setTitle(Title);
        alertDialog.setMessage(Content);
        alertDialog.show();
    }
    /**
     * Starts NormalService, then posts a notification whose tap reopens this chat with the current
     * server and user.
     */
    public void CreateNofication(String Title,String Content){
        // used to display a notification that opens this chat
        startService(new Intent(Chat.this, NormalService.class));
            Intent i = new Intent(getApplicationContext(), Chat.class);
            i.putExtra("ServerIP",ServerIP);
            i.putExtra("UserID",LoggedInUserID);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a tap opens
            // Chat with the current ServerIP and UserID.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext() , 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(Title)
                            .setContentIntent(pendingIntent)
                            .setContentText(Content);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // ID 1 is the same one AlarmReciever uses, so whichever is posted later replaces the
        // other.
        notificationManager.notify(1, mBuilder.build());

    }

    private class PostChatMessage extends AsyncTask<String, Void, String> {
        // used to post message to server
        String content = "",content2="",content3,line,ErrorMessage="",SentMessage;
        /**
         * Built when the task object is created, so ServerIP must already be set. doInBackground
         * then appends the query string.
         */
        String UrlMessage="http://"+ServerIP+"/cris/php-resources/apis/post-chat-message.php?";


        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... params) {
            String UserID = params[0];
            String message = params[1];
            String complaintid = params[2];
            // Keeps the raw text for display and storage, because message is replaced by its
            // encoded form next.
            SentMessage = message;

            try {
                // UTF-8 URL encoding turns spaces into + and escapes & and =, so text like "a&b c"
                // becomes a%26b+c and cannot split the query.
                message = URLEncoder.encode(message, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
            }
            UrlMessage += "user_id=" + UserID + "&complaint_id=" + complaintid + "&message=" + message;
            // The encoded message has no spaces left, so this only changes the user ID and
            // complaint ID parts.
            UrlMessage = UrlMessage.replaceAll(" ", "%20");
            try {
                URL url = new URL(UrlMessage);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoOutput(true);
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.connect();
                BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((line = rd.readLine()) != null) {
                    // Collects the whole body, one newline after each line, so onPostExecute can
                    // parse it as JSON.
                    content += line + "\n";
                }
                rd.close();
                con.disconnect();
            } catch (ProtocolException e1) {
                // On any failure content stays empty. JSON parsing in onPostExecute then throws,
                // and the failure dialog appears.
                ErrorMessage = e1.getMessage().toString();
            } catch (IOException e1) {
                ErrorMessage = "Errror";
            }

            // The response reaches onPostExecute through the content field, not through this
            // return value.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Enabled again whatever the result, undoing what the Enter and Send handlers
            // disabled.
            chatText.setEnabled(true);
            buttonSend.setEnabled(true);
            try {
                JSONObject obj = new JSONObject(content);
                String ResultStatus=obj.getString("success");
                // Only the string "1" counts as success. Any other value shows the response and
                // the request URL in the dialog.
                if(ResultStatus.equals("1")){
                    side = true;
                    MyApplication globalVariable = (MyApplication) getApplication();
                    // Stored locally with direction 1 under the shared chat's ComplaintID, then
                    // shown as a sent message.
                    globalVariable.db.AddChat(Ch.ComplaintID,1,SentMessage);
                    sendChatMessage(SentMessage, "");
                    Toast.makeText(getApplicationContext(),"Sent",Toast.LENGTH_SHORT).show();

                }
                else{
                    ShowDialogBox("Message Sent Fail","Please Try Again"+content+UrlMessage);
                }

            } catch (JSONException e) {
                ShowDialogBox("Message Sent Fail","Please Try Again");
            }

        }

        private void ClearComplaint(){

        }
    }
    private class SolveComplaint extends AsyncTask<String, Void, String> {
        // marks the logged in user's complaint as solved
        String content = "",content2="",content3,line,ErrorMessage="";
        String UrlMessage="http://"+ServerIP+"/cris/php-resources/apis/solve-complaint1.php?";


        /**
         * Runs on the UI thread before the request. onPostExecute cancels the dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Plese Wait...");
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            String comp_id = params[0];
            // Only the logged-in user ID goes into the query.
            UrlMessage+="user_id=" + LoggedInUserID;
            try {
                URL url = new URL(UrlMessage);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoOutput(true);
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.connect();
                BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((line = rd.readLine()) != null) {
                    content += line + "\n";
                }
            } catch (ProtocolException e1) {
                ErrorMessage = e1.getMessage().toString();
            } catch (IOException e1) {
                ErrorMessage = "Errror";
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so the dialog also closes when the reply is not JSON.
            if (progressDialog.isShowing())
                progressDialog.cancel();
            try {
                JSONObject obj = new JSONObject(content);
                String ResultStatus=obj.getString("success");
                if(ResultStatus.equals("1")){
                    MyApplication globalVariable = (MyApplication) getApplication();
                    Toast.makeText(getApplicationContext(),"Complaint Solved",Toast.LENGTH_SHORT).show();
                    // Targets the complaint with the highest ID in the local database.
                    globalVariable.db.AddUpdateComplaint(globalVariable.db.getMax_ComplaintID(), "", 2);
                    // Set to -1 (no chat selected) before the screen finishes.
                    SelectedChatIndex=-1;
                    finish();
                    Intent intent = new Intent(Chat.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                else{
                    ShowDialogBox("Complaint Solved Fail", "Please Try Again");
                    Solve.setEnabled(true);
                }

            } catch (JSONException e) {
            }

        }
        private void ClearComplaint(){

        }
    }
    ArrayList<ComplaintsData> ComplaintsArray = new ArrayList<ComplaintsData>();

}
