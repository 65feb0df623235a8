/*
 * Sets the recharge history layout and copies the gameIconUrl, gameName, account and where string
 * extras from the launching intent into fields.
 */
package net.prisafen.gameplatform.entry;

import android.content.Intent;
import android.os.Bundle;

public class RechargeHistory1Activity extends ActivityPattern{
	
	
	private String gameIconUrl;
	private String gameName;
	private String account;
	private String where;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("gw_recharge_history"));
		Intent intent = this.getIntent();
		// getStringExtra returns null for any extra that is not present.
		gameIconUrl = intent.getStringExtra("gameIconUrl");
		gameName = intent.getStringExtra("gameName");
		account = intent.getStringExtra("account");
		where = intent.getStringExtra("where");
		
	}
	
}
