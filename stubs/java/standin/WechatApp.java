/*
 * Stand-in for the WeChat app (package com.tencent.mm), a host program and device part that is not
 * rebuilt: the package as a device has it installed, signed with WeChat's certificate, which the
 * WeChat SDK checks before it registers the game or sends it anything. A run that shares a message
 * installs it; what reaches the app (the register broadcast, the started activity) is read where
 * the device keeps it.
 */
package standin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

public class WechatApp {
    public static final String PACKAGE = "com.tencent.mm";
    private static final String CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b30090603"
            + "5504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a"
            + "132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b"
            + "133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e74657231103"
            + "00e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b3009"
            + "06035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e313530330603"
            + "55040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a303806"
            + "0355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465"
            + "723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083"
            + "fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a0645"
            + "55d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8"
            + "df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c7058242"
            + "2125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9"
            + "cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** The installed package, for the device's package manager. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[] { new Signature(CERTIFICATE) };
        return info;
    }
}
