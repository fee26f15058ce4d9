/*
 * Screen where the driver enters a wallet top-up amount, either by typing it or by tapping one of
 * three preset tiles. onCreate inflates the layout, and init looks up the views and registers the
 * activity itself as the click listener for the back icon and the tiles, so every tap lands in
 * onClick.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.kkspc.taxidriverapp.R;

public class Add_wallet_money extends AppCompatActivity implements View.OnClickListener {
    ImageView back;
    EditText addAmount;
    LinearLayout fiveHundredTxt;
    LinearLayout  hundredTxt;
    LinearLayout onethoustxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wallet_money);
                init();
    }

    private void init() {
        back = (ImageView)findViewById(R.id.back);
        addAmount =(EditText)findViewById(R.id.addAmount);

        hundredTxt =(LinearLayout)findViewById(R.id.hundredtxt);



        fiveHundredTxt =(LinearLayout)findViewById(R.id.fivethousandtxt);
        onethoustxt= (LinearLayout)findViewById(R.id.onethoustxt);

        back.setOnClickListener(this);
        hundredTxt.setOnClickListener(this);
        fiveHundredTxt.setOnClickListener(this);
        onethoustxt.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        if(v==back){
            finish();
        }
        if(v==hundredTxt){

            addAmount.setText("100");
        }
        if(v==fiveHundredTxt){

            addAmount.setText("500");
        }if(v==onethoustxt){

            addAmount.setText("1000");
        }

    }

    public void addWallet(View view) {
    }
}
