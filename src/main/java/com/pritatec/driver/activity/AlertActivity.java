/*
 * Shows the driver's alerts as a list on the shared list layout. onCreate sets the translated
 * title and back button, then posts Constant.AlerNotificationAPI with an empty map, to which
 * DriverRequest adds the driver id and token. Each entry of the reply's data array becomes a
 * NotificationModel for AlertAdaptor, which also gets this screen as its ItemClick.
 */
package com.pritatec.driver.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.Interface.ItemClick;
import com.pritatec.driver.R;
import com.pritatec.driver.adapter.AlertAdaptor;
import com.pritatec.driver.model.NotificationModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's alerts, from GetNotification.
 */
public class AlertActivity extends AppCompatActivity implements ItemClick {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Constant.translator(this, getString(R.string.alerts), findViewById(R.id.toolbar_title));
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The callback runs only for a reply with success 1; a missing data array or field throws
        // JSONException, which DriverRequest catches, so no adapter is set and the no-data label
        // keeps its layout state.
        DriverRequest.post(this, Constant.AlerNotificationAPI, new HashMap<>(), reply -> {
            JSONArray data = reply.getJSONArray("data");
            ArrayList<NotificationModel> alerts = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                NotificationModel model = new NotificationModel();
                model.setVarMessage(object.getString("var_message"));
                model.setAlertMsg(object.getString("alert_msg"));
                model.setTimeAgo(object.getString("time_ago"));
                alerts.add(model);
            }
            rvList.setAdapter(new AlertAdaptor(this, alerts, this));
            // The label is shown only when data is empty, e.g. zero entries; one entry or more
            // hides it.
            findViewById(R.id.tv_no_data).setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
