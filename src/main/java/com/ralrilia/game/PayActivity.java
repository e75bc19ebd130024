/*
 * Shows a pay prompt whose image depends on GameInfo.payIndex and reports the outcome to
 * Analytics. Confirm reports true, while cancel and the back key report false, and each of them
 * closes the screen.
 */
package com.ralrilia.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.util.Analytics;

import com.ralrilia.candy.sky.R;

public class PayActivity extends Activity implements View.OnClickListener {
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.skypay_confirm) {
			Analytics.reportPay(true);
			finish();
		} else if (v.getId() == R.id.skypay_cancel) {
			Analytics.reportPay(false);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		Analytics.reportPay(false);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_payui);
		ImageView tipView = (ImageView) findViewById(R.id.skypay_tip_sky);
		int tipId = 0;
		// Only indexes 1 to 12 map to an image. Any other value leaves tipId at 0, which
		// setBackgroundResource treats as no background.
		if (GameInfo.payIndex==1) tipId = R.drawable.skypay_bg_1;
		else if (GameInfo.payIndex==2) tipId = R.drawable.skypay_bg_2;
		else if (GameInfo.payIndex==3) tipId = R.drawable.skypay_bg_3;
		else if (GameInfo.payIndex==4) tipId = R.drawable.skypay_bg_4;
		else if (GameInfo.payIndex==5) tipId = R.drawable.skypay_bg_5;
		else if (GameInfo.payIndex==6) tipId = R.drawable.skypay_bg_6;
		else if (GameInfo.payIndex==7) tipId = R.drawable.skypay_bg_7;
		else if (GameInfo.payIndex==8) tipId = R.drawable.skypay_bg_8;
		else if (GameInfo.payIndex==9) tipId = R.drawable.skypay_bg_9;
		else if (GameInfo.payIndex==10) tipId = R.drawable.skypay_bg_10;
		else if (GameInfo.payIndex==11) tipId = R.drawable.skypay_bg_11;
		else if (GameInfo.payIndex==12) tipId = R.drawable.skypay_bg_12;
		
		tipView.setBackgroundResource(tipId);
		findViewById(R.id.skypay_confirm).setOnClickListener(this);
		findViewById(R.id.skypay_cancel).setOnClickListener(this);
	}

}
