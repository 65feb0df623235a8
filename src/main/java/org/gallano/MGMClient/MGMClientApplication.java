/*
 * Runs the platform implementation's application-level setup with the application context once the
 * base application's onCreate has finished.
 */
package org.gallano.MGMClient;

import com.baidu.frontia.FrontiaApplication;

import org.gallano.MGMClient.thirdJoin.JoinPlatformEnum;

public class MGMClientApplication extends FrontiaApplication {
	@Override
	public void onCreate() {
        super.onCreate();
        //各平台登陆初始化
        JoinPlatformEnum.getPlatformImplement().applicationInit(getApplicationContext());
    }
}
