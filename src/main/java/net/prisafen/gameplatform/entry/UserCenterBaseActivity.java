/*
 * Base for user-center screens. It gives subclasses a helper that applies a blue background with a
 * darker pressed state, and an exit confirmation dialog. The dialog's confirm button closes the
 * main group, while cancel only dismisses the dialog. The back key is ignored for every subclass
 * that does not override it.
 */
package net.prisafen.gameplatform.entry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

/**
 * 用户中心父类
 */
public class UserCenterBaseActivity extends ActivityPattern {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Applies gw_bg_blue with gw_bg_blue_darker for its other two states; UserCenterActivity uses
	 * it for its action buttons.
	 */
	protected void setBackground2state(View view) {
		view.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				getDrawableId("gw_bg_blue"), getDrawableId("gw_bg_blue_darker"),
				getDrawableId("gw_bg_blue_darker")));
	}
	
    /**
     * 退出确认对话框
     */
    protected void exitDialog() {
        // The dialog is dismissed before closeMainGroup runs, so it does not outlive the group it
        // belongs to.
        startAlert(null, getString(ResourceUtil.getStringId(this, "isexit")),
                true, getString(ResourceUtil.getStringId(this, "determine")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeMainGroup();
                    }
                }, true, getString(ResourceUtil.getStringId(this,
                        "newsbox_cancal")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * An empty override, so Back closes nothing; users leave through explicit buttons or the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
