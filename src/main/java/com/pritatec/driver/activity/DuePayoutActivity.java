/*
 * Lists the due payments the driver has made, on the same list layout the alerts use. onCreate
 * sets the translated title and back button, then posts Constant.PayDueAmountListAPI with an empty
 * map that DriverRequest fills with the driver id and token. Every entry of the reply's data array
 * is copied field by field into a DuePayoutModel and handed to DuepayoutAdapter.
 */
package com.pritatec.driver.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.R;
import com.pritatec.driver.adapter.DuepayoutAdapter;
import com.pritatec.driver.model.DuePayoutModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dues the driver has paid, from PayDueAmountList.
 */
public class DuePayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Constant.translator(this, getString(R.string.due_payouts), findViewById(R.id.toolbar_title));
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Runs only when the reply has success 1; any missing field throws JSONException, which
        // DriverRequest catches, leaving the list without an adapter.
        DriverRequest.post(this, Constant.PayDueAmountListAPI, new HashMap<>(), reply -> {
            JSONArray data = reply.getJSONArray("data");
            ArrayList<DuePayoutModel> payouts = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                DuePayoutModel model = new DuePayoutModel();
                // Each field is read with getString, so numbers such as an amount of 250 arrive as
                // the text "250".
                model.setInt_glcode(object.getString("int_glcode"));
                model.setVar_payble_amount(object.getString("var_payble_amount"));
                model.setVar_transaction_id(object.getString("var_transaction_id"));
                model.setDt_createddate(object.getString("dt_createddate"));
                payouts.add(model);
            }
            rvList.setAdapter(new DuepayoutAdapter(this, payouts));
            // An empty data array shows the no-data label; otherwise it is hidden.
            findViewById(R.id.tv_no_data).setVisibility(payouts.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
