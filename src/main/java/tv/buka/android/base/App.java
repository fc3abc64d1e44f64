/*
 * Application start-up: the room SDK is always initialised, and the analytics, push and
 * social-login libraries are set up only when ChangeLogoSetUtils.isStart is false. It then starts
 * two sampling loops that run for the life of the process. One loop reads CPU and RAM figures
 * every 2 seconds and uploads them in batches of 15. The other collects ping delays to a public
 * host and uploads them in batches of 30. Last, it asks the push-log helper to check for pending
 * error logs and then normal logs.
 */
package tv.buka.android.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.ChangeLogoSetUtils;
import tv.buka.roomSdk.pushlog.BukaPushLogBaseUtil;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.NetPingManager;
import tv.buka.roomSdk.util.PackageUtil;

public class App extends Application {

    /**
     * 是否debug
     */
    public static final boolean isDebug = false;

    /**
     * WeChat API handle; it stays null when the third-party setup block is skipped.
     */
    private IWXAPI api;

    /**
     * Number of ping results in the current batch; it is reset together with pingNetStatusList
     * after each upload.
     */
    private int pingAmount = 0;
    /**
     * Delays in milliseconds as reported, with -1 for each failed ping, in arrival order.
     */
    private List<Long> pingNetStatusList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        BukaRoomSDK.initSDK("YOUR_BUKA_APP_KEY", isDebug, getApplicationContext());
        // Third-party setup is skipped when isStart is true, but the sampling loops and log checks
        // below still run.
        if (!ChangeLogoSetUtils.isStart) {
            // The channel comes from getBuglyChannle, which gives an empty string if the package
            // lookup fails.
            UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", getBuglyChannle(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

            // The API is created with a null app id, and the id is supplied by registerApp on the
            // next call.
            api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
            // 将该app注册到微信
            api.registerApp("YOUR_WECHAT_APP_ID");
            initUmengPush();
        }
        // Both samplers start before the log checks, and each keeps running after onCreate
        // returns.
        cpuRateUpload();
        pingBaidu();

        BukaPushLogBaseUtil.checkUploadLogError(getApplicationContext());
        BukaPushLogBaseUtil.checkUploadLogNormal(getApplicationContext());
    }

    /**
     * bugly渠道号获取
     */
    private String getBuglyChannle() {
        // This empty default is what is returned when NameNotFoundException is caught.
        String chancle = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL meta-data entry from the application's manifest.
            chancle = appInfo.metaData.getString("UMENG_CHANNEL");
            LogUtil.e("Application", "UMENG_CHANNEL:" + chancle);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return chancle;
    }

    /**
     * 友盟推送初始化
     */
    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The device token is only logged on success, and failures are ignored.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("hwk", "PushAgent deviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        // A custom-action click shows the message's custom payload in a long toast and does
        // nothing else.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Log.e("hwk", "msg.custom:" + msg.custom);
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // The override calls super, so notifications are still shown; removing that call would
        // hide them.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                //调用super，会展示通知，不调用super，不展示通知
                super.dealWithNotificationMessage(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);
    }

    /**
     * cpu、ram数据上传
     */
    private void cpuRateUpload() {
        // The loop has no exit condition; an interrupt during sleep is printed and sampling goes
        // on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int counts = 0;
                List<Integer> cpu = new ArrayList<>();
                List<Integer> ram = new ArrayList<>();
                while (true) {
                    counts++;
                    int ramDesc = PackageUtil.getRamDesc(getApplicationContext());
                    int cpuDesc = PackageUtil.getCPURateDesc();
                    cpu.add(cpuDesc);
                    ram.add(ramDesc);
                    // With a 2-second sleep, the 15th sample lands about 30 seconds in, for
                    // example 15 CPU and 15 RAM values per upload, after which both lists and the
                    // counter start over.
                    if (counts == 15) {
                        BukaPushLogUtil.Cpu_Occupy(getApplicationContext(), cpu, ram);
                        // The same list objects are cleared and reused right after being handed to
                        // Cpu_Occupy.
                        cpu.clear();
                        ram.clear();
                        counts = 0;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * ping baidu
     */
    private void pingBaidu() {
        // Successes and errors both count toward the batch of 30, so 28 delays and 2 errors give
        // one upload whose list holds two -1 entries.
        NetPingManager netPingManager = new NetPingManager(getApplicationContext(), "www.baidu.com", new NetPingManager.IOnNetPingListener() {
            @Override
            public void ontDelay(long delay) {
                pingAmount++;
                pingNetStatusList.add(delay);
                if (pingAmount == 30) {
                    BukaPushLogUtil.Ping_Baidu(getApplicationContext(), pingNetStatusList);
                    pingAmount = 0;
                    pingNetStatusList.clear();
                }
            }

            @Override
            public void onError() {
                pingAmount++;
                pingNetStatusList.add(-1L);
                if (pingAmount == 30) {
                    BukaPushLogUtil.Ping_Baidu(getApplicationContext(), pingNetStatusList);
                    pingAmount = 0;
                    pingNetStatusList.clear();
                }
            }
        });
        // No pings are taken until this call.
        netPingManager.startGetDelay();
    }
}
