/*
 * Server picker shown after login. The grid lists the servers held by GWPlatformSelf, and the
 * user's first last-used server is preselected on a separate button. Tapping a grid server
 * replaces the choice unless its getIs_weihu() is "1". Start game sends an update-server task and,
 * when it succeeds, reports the chosen server, closes all windows and finishes. Switch account
 * clears the session and returns to FirstPageActivity. server_select is shared by the initial
 * setup, the grid listener and the start handler.
 */
package net.prisafen.gameplatform.entry.page;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import net.prisafen.gameplatform.application.data.GameServerBean;
import com.zalritra.appframework.core.Result;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.bridge2.IReceiveCallback;
import net.prisafen.gameplatform.bridge2.TaskSender;
import net.prisafen.gameplatform.entry.adapter.GameServerAdapter;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.Logger;
import net.prisafen.gameplatform.util.RequestParamUtil;
import com.zalritra.appframework.utils.ResourceUtil;

public class ServerListPageActivity extends BaseActivity {
    private static final String TAG="ServerListPageActivity";
    /**
     * Read once when the class is initialised, not each time the activity is created.
     */
    private static final UserBean USER_BEAN=BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
    private GridView gv_serverlist;
    private Button last_login_bt,start_game_bt,swich_account_bt;
    private GameServerAdapter gameAdapter;
    /**
     * Starts as an empty bean whose server id is null until a server is chosen; the start handler
     * treats null as no choice.
     */
    private GameServerBean server_select=new GameServerBean();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(getLayoutId("window_game_server"));
        last_login_bt=(Button)findView("last_login_bt");
        start_game_bt=(Button)findView("start_game_bt");
        swich_account_bt=(Button)findView("swich_account_bt");
        gv_serverlist=(GridView)findView("gv_serverlist");
        setBackground2state(start_game_bt,"last_select_icon_new","last_select_icon_new_default");
        setBackground2state(swich_account_bt,"last_select_icon_new","last_select_icon_new_default");
        gameAdapter = new GameServerAdapter(this, GWPlatformSelf.getInstance().getServers());
        // Starts the grid at position -1, which matches no item, while the last-login button may
        // still hold a selection.
        gameAdapter.setSelectPosition(-1);
        gv_serverlist.setAdapter(gameAdapter);
        List<GameServerBean>  lastserver=USER_BEAN.getLastserver();
        // Only the first entry of the last-server list is used.
        if(lastserver!= null && lastserver.size()>0){
            server_select = lastserver.get(0);
            last_login_bt.setText(server_select.getServer_name());
            last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new"));
        }
    }

    @Override
    protected void setListeners() {
        last_login_bt.setOnClickListener(this);
        start_game_bt.setOnClickListener(this);
        swich_account_bt.setOnClickListener(this);
        gv_serverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameServerBean serverBean=(GameServerBean)gameAdapter.getItem(position);
                // Items flagged "1" cannot be chosen, and a tap on them changes nothing.
                if(!"1".equals(serverBean.getIs_weihu())){
                    gameAdapter.setSelectPosition(position);
                    server_select = (GameServerBean)gameAdapter.getItem(position);
                    // The last-login button switches to its default drawable and shows the grid
                    // choice's name instead.
                    last_login_bt.setBackgroundResource(getDrawableId("last_select_icon_new_default"));
                    last_login_bt.setText(server_select.getServer_name());

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the last-login button does nothing; it only displays the current choice.
        if(v.getId()==last_login_bt.getId()){

        }else if(v.getId()== start_game_bt.getId()){
            if(server_select.getServer_id()==null){
                showMsg(getStringId("gw_please_select_a_server"));
            }else{
                if(InternetUtil.checkNetWorkStatus(this)) {
                    postWaitingDialog();
                    new TaskSender(getApplicationContext()).updateServerTask(server_select.getServer_id(), new IReceiveCallback() {
                        @Override
                        public void call(Result result, String data) {
                            postMessage(DISMISS_PROGRESS);
                            if (result.getState() != 0) {
                                Logger.w(TAG, "updateServerTask", result.toString());
                                showMsg(result.getMessage());
                            } else {
                                System.out.println(server_select.getServer_id());
                                // The server is reported before the windows close and this
                                // activity finishes.
                                GWPlatformSelf.getInstance().addServerSuccess(ServerListPageActivity.this, server_select.getServer_id(), server_select.getServer_no(),server_select.getServer_name(), server_select.getServer_url());
                                GWPlatformSelf.getInstance().closeAllWindows();
                                ServerListPageActivity.this.finish();
                            }
                        }
                    });
                }else{
                    Toast.makeText(this, ResourceUtil.getStringId(this, "network_error"), Toast.LENGTH_SHORT).show();
                }
            }
        }else if(v.getId()== swich_account_bt.getId()){
            // The session is emptied before leaving, so requests made after switching do not carry
            // it.
            RequestParamUtil.getInstance().setSession("");
            startTargetActivity(FirstPageActivity.class);
            this.finish();

        }
    }
}
