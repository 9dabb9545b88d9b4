/*
 * Shows a trip request as a draggable overlay window over other apps and lets the driver accept or
 * reject it by POSTing to the status endpoint. onCreate inflates the layout, adds it to the window
 * manager, binds the views and attaches their listeners, so it has run before onStartCommand
 * writes the pickup, drop, ETA and trip id from the start intent into those views. The overlay
 * switches between a collapsed icon and an expanded card, and the card switches between a request
 * pane and a reject pane with a reason radio group. UpdateTripStatusAPI sends the trip id, a
 * status letter and the reason with the stored user id and token, and the reply decides whether
 * the card collapses, stays open or the session is cleared.
 */
package com.pritatec.driver.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritatec.driver.KatchDriver;
import com.pritatec.driver.R;
import com.pritatec.driver.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingViewService extends Service {
    private View mFloatingView;
    private WindowManager mWindowManager;
    /**
     * Last start intent; the touch listener tests its extras to choose between reopening the card
     * and opening MainActivity.
     */
    Intent intentData = null;
    /**
     * Text of the checked reason button, sent as var_reason on reject; initsView seeds it with the
     * first option's text.
     */
    String rejectReason = "";

    TextView tvAccept, tvReject, tvDestination, tvPickUp, tvDistance, tvId, dialogButton;
    ImageView closeButton, closeButtonCollapsed, img_cancel;
    RadioGroup rg;
    RadioButton rb_1, rb_2, rb_3, rb_4;

    /**
     * The two panes inside the expanded card; every listener that changes them shows one and hides
     * the other.
     */
    RelativeLayout viewRequest, viewReject ;
    View collapsedView;
    View expandedView;

    String TAG = "FloatingViewService";
    public FloatingViewService() {
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "initsView: Data Avalable 5");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        intentData = intent;

        Log.d(TAG, "initsView: Data Avalable 1");
        // The card is filled and expanded only when source, destination and distance extras are
        // all present; if any is missing the overlay is left as it was and only logs run.
        if (intentData != null) {
            if (intentData.getExtras() != null && intent.hasExtra("source")) {
               if(intent.hasExtra("destination")){
                   if(intent.hasExtra("distance")) {
                       Log.d(TAG, "sendNotification:  App is in background");
                       // Each label gets its prefix before Constant.translator writes it into the
                       // target view.
                       Constant.translator(this,"Pick Up: " +intentData.getExtras().getString("source"), tvPickUp);
                       Constant.translator(this,"Drop   : " +intentData.getExtras().getString("destination"), tvDestination);
                       Constant.translator(this,"ETA : " +intentData.getExtras().getString("distance"), tvDistance);
                       // The trip id goes in untranslated because the Accept and Reject handlers
                       // read it back from tvId as the request's trip_id.
                       tvId.setText(intentData.getExtras().getString("trip_id"));

                       Log.d("", "initsView: Data Avalable 2");
                       if (collapsedView != null)
                           collapsedView.setVisibility(View.GONE);
                       if (tvAccept != null)
                           tvAccept.setEnabled(true);
                       if (expandedView != null)
                           expandedView.setVisibility(View.VISIBLE);
                   }else {
                       Log.d("", "initsView: Data Avalable 3");
                       Log.d("", "initsView:  No Data Avalable");
                   }
               }else {
                   Log.d("", "initsView: Data Avalable 3");
                   Log.d("", "initsView:  No Data Avalable");
               }
            } else {
                Log.d("", "initsView: Data Avalable 3");
                Log.d("", "initsView:  No Data Avalable");
            }

        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        final WindowManager.LayoutParams params;
        // Before Android O overlays use TYPE_PHONE; from O on only TYPE_APPLICATION_OVERLAY is
        // accepted. In both cases FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            params= new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else {
            params= new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        Log.d("", "initsView: Data Avalable 4");
        // Top-left gravity makes x and y plain offsets from the screen corner, so the drag handler
        // can add raw finger deltas to them directly.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Adding the overlay needs the draw-over-other-apps permission to be granted.
        mWindowManager.addView(mFloatingView, params);

        // initsView must run first, since initsClicks attaches listeners to the fields it assigns.
        initsView();
        initsClicks();

        // One listener handles both dragging and tapping; the fields hold the window position and
        // raw finger position captured at ACTION_DOWN.
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on DOWN keeps the MOVE and UP events of the gesture coming to
                    // this listener.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Raw screen coordinates are used so the window moving under the finger
                        // does not skew the delta. Example: down at (200, 300), up at (205, 296)
                        // gives 5 and -4, both under 10, so it is a tap.
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);

                        // A small movement in any direction counts as a tap
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            // A tap only acts on the collapsed icon. With any extras in intentData
                            // the card reopens; otherwise, if a non-empty user id is stored,
                            // MainActivity is brought forward.
                            if (isViewCollapsed()) {
                                if (intentData != null && intentData.getExtras() != null) {
                                    collapsedView.setVisibility(View.GONE);
                                    expandedView.setVisibility(View.VISIBLE);
                                    tvAccept.setEnabled(true);

                                } else if(!SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.USER_ID,"").equals("")) {
                                    //When user clicks on the image
                                    try {
                                        Intent mainIntent=new Intent(mFloatingView.getContext(), MainActivity.class);
                                        mainIntent.setAction(Intent.ACTION_VIEW);
                                        // NEW_TASK is required to start an activity from a service
                                        // context; REORDER_TO_FRONT brings an existing
                                        // MainActivity forward rather than stacking another.
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(mainIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        // Example: window at (0, 100), finger down at raw (50, 150) and now at
                        // (80, 190), so params become (30, 140).
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinates
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;

                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;

            }
        });
    }
    private void initsView() {
        tvPickUp = mFloatingView.findViewById(R.id.tv_pickup);
        tvDestination = mFloatingView.findViewById(R.id.tv_drop);
        tvDistance = mFloatingView.findViewById(R.id.tv_distance);
        tvAccept = mFloatingView.findViewById(R.id.txt_accept);
        tvReject = mFloatingView.findViewById(R.id.txt_reject);
        tvId = mFloatingView.findViewById(R.id.tv_id);
        closeButton = mFloatingView.findViewById(R.id.img_cancel1);
        collapsedView = mFloatingView.findViewById(R.id.collapse_view);
        expandedView = mFloatingView.findViewById(R.id.expanded_container);
        closeButtonCollapsed = mFloatingView.findViewById(R.id.close_btn);
        viewReject = mFloatingView.findViewById(R.id.rv_reject);
        viewRequest = mFloatingView.findViewById(R.id.rv_request);
        dialogButton = mFloatingView.findViewById(R.id.btn_reject);
        img_cancel = mFloatingView.findViewById(R.id.img_cancel);
        rg = mFloatingView.findViewById(R.id.rg);
        rb_1 = mFloatingView.findViewById(R.id.rb_1);
        rb_2 = mFloatingView.findViewById(R.id.rb_2);
        rb_3 = mFloatingView.findViewById(R.id.rb_3);
        rb_4 = mFloatingView.findViewById(R.id.rb_4);

        // Default reason, so a reject sent without touching the radio group still carries the
        // first option's text.
        rejectReason = rb_1.getText().toString();

    }

    private void initsClicks() {

        // Maps the checked id to that button's text; an id matching none of the four leaves
        // rejectReason unchanged.
        rg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (R.id.rb_1 == i) {
                rejectReason = rb_1.getText().toString();
            } else if (R.id.rb_2 == i) {
                rejectReason = rb_2.getText().toString();
            } else if (R.id.rb_3 == i) {
                rejectReason = rb_3.getText().toString();
            } else if (R.id.rb_4 == i) {
                rejectReason = rb_4.getText().toString();
            }
        });
        tvAccept.setOnClickListener(view -> {
            // Disabled until the server answers, so one tap sends one request. Any reply but an
            // invalid token, and any error, re-enables it.
            tvAccept.setEnabled(false);
            UpdateTripStatusAPI(tvId.getText().toString(),"A","",false);
        });
        // Reject only swaps to the reason pane; the request is sent from dialogButton.
        tvReject.setOnClickListener(view -> {
            viewRequest.setVisibility(View.GONE);
            viewReject.setVisibility(View.VISIBLE);
            dialogButton.setEnabled(true);
        });
        dialogButton.setOnClickListener(view -> {
            // Disabled until the reply arrives, like Accept.
            dialogButton.setEnabled(false);
            // Status "R" carries the chosen reason, while Accept sends "A" with an empty reason.
            UpdateTripStatusAPI(tvId.getText().toString(),"R",rejectReason,false);
        });
        // Goes back to the request pane without sending anything.
        img_cancel.setOnClickListener(view -> {
            viewRequest.setVisibility(View.VISIBLE);
            viewReject.setVisibility(View.GONE);
            dialogButton.setEnabled(true);

        });
        // Collapses the card and resets it to the request pane; the trip texts stay in their
        // views, so a later tap on the icon shows the same trip.
        closeButton.setOnClickListener(view -> {
            collapsedView.setVisibility(View.VISIBLE);
            expandedView.setVisibility(View.GONE);
            viewRequest.setVisibility(View.VISIBLE);
            viewReject.setVisibility(View.GONE);

        });
        // Stopping the service leads to onDestroy, which removes the overlay.
        closeButtonCollapsed.setOnClickListener(view -> stopSelf());


    }
    /**
     * Builds and queues one POST with a fixed retry policy; all UI changes happen in the Volley
     * callbacks.
     */
    private void UpdateTripStatusAPI(String id,String status,String reason,Boolean checkpoup ) {
       // Status updates go through the app's one request queue.
       RequestQueue queue = KatchDriver.getRequestQueue(FloatingViewService.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constant.ChangeRequestStatusAPI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when the key is absent. That is caught
                        // below, and the card stays open with its buttons enabled again.
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {

                                collapsedView.setVisibility(View.VISIBLE);
                                expandedView.setVisibility(View.GONE);
                                viewRequest.setVisibility(View.VISIBLE);
                                viewReject.setVisibility(View.GONE);
                                tvAccept.setEnabled(true);
                            dialogButton.setEnabled(true);
                            // An accepted trip becomes the current trip that the home screen shows.
                            if (status.equals("A")) {
                                SharedPrefs.getSharedPref().edit().putString(SharedPrefs.userSharedPrefData.TripStatus, "True").apply();
                            }

                            // NEW_TASK with CLEAR_TASK replaces any existing task with a fresh
                            // MainActivity.
                            startActivity(new Intent(FloatingViewService.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            // When the stored online flag is "Y", another start intent is sent to
                            // this service; if it is still running, only onStartCommand runs
                            // again, and with no extras the card stays collapsed.
                            if (SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.DRIVER_STATUS,"").equalsIgnoreCase("Y")) {
                                    Intent serviceIntent = new Intent(FloatingViewService.this, FloatingViewService.class);
                                    serviceIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    startService(serviceIntent);
                                }
                        } else {
                            // An invalid token blanks the stored session and opens LoginActivity
                            // through SharedPrefs.Clear.
                            if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                SharedPrefs.Clear(getApplicationContext());
                            } else if (jsonObject.getString("message").equalsIgnoreCase("this trip assign to another driver.")) {
                                // A trip taken by another driver collapses the card as on success,
                                // but without setting the trip status or opening MainActivity, and
                                // the server message is shown.
                                collapsedView.setVisibility(View.VISIBLE);
                                expandedView.setVisibility(View.GONE);
                                viewRequest.setVisibility(View.VISIBLE);
                                viewReject.setVisibility(View.GONE);
                                tvAccept.setEnabled(true);
                                dialogButton.setEnabled(true);



                                if (SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.DRIVER_STATUS,"").equalsIgnoreCase("Y")) {
                                    Intent serviceIntent = new Intent(getApplicationContext(), FloatingViewService.class);
                                    serviceIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    startService(serviceIntent);
                                }
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other failure message keeps the card open on its current
                                // pane and shows the message.
                                tvAccept.setEnabled(true);
                                dialogButton.setEnabled(true);
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed or incomplete reply re-enables both buttons and shows the
                        // parser's message.
                        tvAccept.setEnabled(true);
                        dialogButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The card stays open with both buttons enabled again, so the driver can retry.
                tvAccept.setEnabled(true);
                dialogButton.setEnabled(true);
                Toast.makeText(getApplicationContext(),"Please check your internet connection and try it again",Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the body, so the user id and token are read
            // from preferences at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("trip_id", id);
                params.put("fk_driver", SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.USER_ID,""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.USER_TOKEN,""));
                params.put("status", status);
                params.put("var_reason", reason);
                // Keep the auth token out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("auth_token");
                Log.d("+++++", "+++++" + loggedParams.toString());
                return params;
            }
        };
        // 60-second timeout, one retry, backoff multiplier 1.0, so a timed-out POST is sent once
        // more with the same 60-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * True when there is no overlay or the collapsed icon is visible; the tap handler only acts in
     * this state.
     */
    private boolean isViewCollapsed() {
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        // Removing the overlay here keeps the window from outliving the service.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }
    /**
     * When the app's task is swiped away, a one-shot PendingIntent (request code 1001) starts this
     * service again with no extras, so the overlay comes back collapsed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "TASK REMOVED");

        PendingIntent service = PendingIntent.getService(getApplicationContext(),
                1001,
                new Intent(getApplicationContext(), FloatingViewService.class),
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP reads the trigger time on the clock since boot and wakes the
        // device to fire.
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                1000,
                service);
    }



}
