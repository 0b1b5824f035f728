package org.cocos2dx.cpp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ads.ad.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: all members are static and share the activity and SDK handle that init
 * sets.
 */
@SuppressWarnings("Convert2Diamond")
public class AndroidUtils {
    /**
     * Activity used as the context for package queries, private file access and starting
     * activities; it stays null until init runs, so any earlier call throws a
     * NullPointerException.
     */
    private static AppActivity mContext=null;
    /**
     * SDK handle created in init and used only by shareWeixin to send its request.
     */
    private static IWXAPI wxApi;
    /**
     * Stores the activity, builds the WX API with signature checking turned on, then registers the
     * app id so sendReq can be used; call this once before any other method.
     */
    public static void init(AppActivity pContext)
    {
        mContext=pContext;
        wxApi=WXAPIFactory.createWXAPI(mContext,"YOUR_WX_APP_ID",true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }
    @SuppressWarnings("unused")
    public static void showMarketComment()
    {
            // Builds the store intent and launches it at once from the stored activity.
            mContext.startActivity(getMarketCommentIntent());
    }

    public static Intent getMarketCommentIntent() {
        String packagename="com.cyvivo.numbers";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id="+packagename));
        final PackageManager packageManager = mContext.getPackageManager();
        // Flags 0 adds no extra filtering; an empty result leads straight to the web fallback.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        String marketpackages=null;
        String googleplay="com.android.vending";
        String tt="com.smartisanos.appstore";
        String qq="com.tencent.android.qqdownloader";
        String taptap="com.taptap";
        String vivo="com.bbk.appstore";
        String xiaomi="com.xiaomi.market";
        String wandoujia="com.wandoujia.phoenix2";
        String taobao="com.taobao.appcenter";
        String qihoo="com.qihoo.appstore";
        String baidu="com.baidu.appsearch";
        String m4399="com.m4399.gamecenter";
        String mmw="com.aspire.mm";
        String anzhuo="com.hiapk.marketpho";
        String samsung="com.sec.android.app.samsungapps";
        String nineone="com.dragon.android.pandaspace";
        String appChina="com.yingyonghui.market";
        ArrayList<String> packageNames=new ArrayList<>();
        // Collects package names so that preference can be tested with contains, regardless of the
        // order in which the system resolves them.
        for (ResolveInfo resinfo:activities)  {
            packageNames.add(resinfo.activityInfo.packageName);
        }
        // Checks stores in a fixed order and keeps the first one present; for example, if both the
        // second and fifth entries can handle the URI, the second wins. Stores that can handle the
        // URI but are not in the list are ignored.
        if(packageNames.contains(googleplay))
            marketpackages=googleplay;
        else if (packageNames.contains(tt))
            marketpackages=tt;
        else if (packageNames.contains(qq))
            marketpackages=qq;
        else if (packageNames.contains(taptap))
            marketpackages=taptap;
        else if (packageNames.contains(vivo))
            marketpackages=vivo;
        else if (packageNames.contains(xiaomi))
            marketpackages=xiaomi;
        else if (packageNames.contains(wandoujia))
            marketpackages=wandoujia;
        else if (packageNames.contains(taobao))
            marketpackages=taobao;
        else if (packageNames.contains(qihoo))
            marketpackages=qihoo;
        else if (packageNames.contains(baidu))
            marketpackages=baidu;
        else if (packageNames.contains(m4399))
            marketpackages=m4399;
        else if (packageNames.contains(mmw))
            marketpackages=mmw;
        else if (packageNames.contains(anzhuo))
            marketpackages=anzhuo;
        else if (packageNames.contains(samsung))
            marketpackages=samsung;
        else if (packageNames.contains(nineone))
            marketpackages=nineone;
        else if (packageNames.contains(appChina))
            marketpackages=appChina;
        if (marketpackages!=null)
        {
            // Uses the first resolve entry from the chosen package; break stops later activities
            // of the same package from replacing it.
            for (ResolveInfo resinfo:activities) {
                if (marketpackages.equals(resinfo.activityInfo.packageName)) {
                    ComponentName comp = new ComponentName(resinfo.activityInfo.packageName, resinfo.activityInfo.name);
                    intent.setComponent(comp);

                    break;
                }
            }
        }
        else{
           {
                // Only the data changes, so the action stays ACTION_VIEW and the http page opens
                // in whatever activity handles web URLs.
                intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.cyvivo.numbers"));
            }
        }
        return  intent;
    }

    /**
     * Does the same selection as getMarketCommentIntent for another package id, but with a
     * different store order, and it starts the activity itself instead of returning the intent.
     */
    public static void showRampageStar() {
        String packagename="com.cyvivo.rampagestar";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse("market://details?id="+packagename));
        final PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        String marketpackages=null;
        String googleplay="com.android.vending";
        String tt="com.smartisanos.appstore";
        String qq="com.tencent.android.qqdownloader";
        String taptap="com.taptap";
        String vivo="com.bbk.appstore";
        String xiaomi="com.xiaomi.market";
        String wandoujia="com.wandoujia.phoenix2";
        String taobao="com.taobao.appcenter";
        String qihoo="com.qihoo.appstore";
        String baidu="com.baidu.appsearch";
        String m4399="com.m4399.gamecenter";
        String mmw="com.aspire.mm";
        String anzhuo="com.hiapk.marketpho";
        String samsung="com.sec.android.app.samsungapps";
        String nineone="com.dragon.android.pandaspace";
        String appChina="com.yingyonghui.market";
        ArrayList<String> packageNames=new ArrayList<>();
        for (ResolveInfo resinfo:activities) {
            packageNames.add(resinfo.activityInfo.packageName);
        }
        // Preference order differs from getMarketCommentIntent: taptap comes first and the
        // googleplay entry moves down to eighth.
        if(packageNames.contains(taptap))
            marketpackages=taptap;
        else if (packageNames.contains(qq))
            marketpackages=qq;
        else if (packageNames.contains(tt))
            marketpackages=tt;
        else if (packageNames.contains(xiaomi))
            marketpackages=xiaomi;
        else if (packageNames.contains(wandoujia))
            marketpackages=wandoujia;
        else if (packageNames.contains(vivo))
            marketpackages=vivo;
        else if (packageNames.contains(taobao))
            marketpackages=taobao;
        else if (packageNames.contains(googleplay))
            marketpackages=googleplay;
        else if (packageNames.contains(qihoo))
            marketpackages=qihoo;
        else if (packageNames.contains(baidu))
            marketpackages=baidu;
        else if (packageNames.contains(m4399))
            marketpackages=m4399;
        else if (packageNames.contains(mmw))
            marketpackages=mmw;
        else if (packageNames.contains(anzhuo))
            marketpackages=anzhuo;
        else if (packageNames.contains(samsung))
            marketpackages=samsung;
        else if (packageNames.contains(nineone))
            marketpackages=nineone;
        else if (packageNames.contains(appChina))
            marketpackages=appChina;
        if (marketpackages!=null)
        {
            for (ResolveInfo resinfo:activities) {
                if (marketpackages.equals(resinfo.activityInfo.packageName)) {
                    ComponentName comp = new ComponentName(resinfo.activityInfo.packageName, resinfo.activityInfo.name);
                    intent.setComponent(comp);
                    break;
                }
            }
        }
        else {
            intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.cyvivo.rampagestar"));
        }
        mContext.startActivity(intent);
    }
    /**
     * Returns true only when com.sina.weibo or com.twitter.android appears among the installed
     * packages.
     */
    public static boolean hasshareapp()
    {
        final PackageManager packageManager = mContext.getPackageManager();
        // Lists every installed package with no extra info flags; the null check guards the result
        // before its names are copied.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        String weibo = "com.sina.weibo";
        String twitter = "com.twitter.android";
        return pName.contains(weibo)||pName.contains(twitter);

    }
    /**
     * Routes a share to the first installed target in the order com.tencent.mm, com.sina.weibo,
     * com.twitter.android. With none installed it opens this app's store page and ignores message
     * and outputfile. outputfile names a file in the activity's private files directory.
     */
    public static void share(String message, String outputfile) {

        Log.v("share","call share");
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        String wechat = "com.tencent.mm";
        String weibo = "com.sina.weibo";
        String twitter = "com.twitter.android";
        if (pName.contains(wechat)) {//wechat
            shareWeixin(message, outputfile);
        } else if (pName.contains(weibo)) {
            shareWeibo(message, outputfile);
        } else if (pName.contains(twitter)) {
            shareTwitter(message, outputfile);
        } else {
            showMarketComment();
        }
    }

    /**
     * Copies the screenshot to external storage, then sends the text and image to the composer
     * activity; setComponent pins that exact class, which makes the intent explicit.
     */
    public static void shareTwitter(String message, String outputfile) {
        File file = createESFile(outputfile);
        Uri imageUri = Uri.fromFile(file);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        final String pakname="com.twitter.android";
        intent.setPackage(pakname);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        String className="com.twitter.android.composer.ComposerActivity";
        ComponentName comp = new ComponentName(pakname, className);
        intent.setComponent(comp);
        mContext.startActivity(intent);
    }

    /**
     * Works like shareTwitter but sets no component, so the system resolves an ACTION_SEND image
     * activity inside the given package.
     */
    public static void shareWeibo(String message, String outputfile) {
        File file = createESFile(outputfile);
        Uri imageUri = Uri.fromFile(file);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        final String pakname="com.sina.weibo";
        intent.setPackage(pakname);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        mContext.startActivity(intent);
    }

    /**
     * Decodes the named private file into a bitmap and rewrites it as screenshot.jpg, in the
     * external storage root when the media is mounted. The same file name is reused on every call,
     * so each share overwrites the previous copy.
     */
    private static File createESFile(String screenshot) {
        Bitmap bitmap = null;
        try (FileInputStream localStream = mContext.openFileInput(screenshot)) {
            bitmap = BitmapFactory.decodeStream(localStream);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Save the screenshot to the file system
        FileOutputStream out = null;
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory() + File.separator;
        }
        File f = new File(path, "screenshot.jpg");
        if (f.exists())
            f.delete();
        try {
            out = new FileOutputStream(f);
            // Writes JPEG at quality 100; the bitmap is recycled right after the stream closes, so
            // it cannot be drawn or encoded again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        // The File is returned whether or not decoding and writing succeeded; errors are printed,
        // and any other Throwable is swallowed.
        return f;
    }
    /**
     * Sends the decoded screenshot as an image message to the timeline scene, with a thumbnail
     * made from the launcher icon.
     */
    private static void shareWeixin(String message, String outputfile) {
        Bitmap bitmap=null;
        try (FileInputStream localStream = mContext.openFileInput(outputfile)) {
            bitmap = BitmapFactory.decodeStream(localStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        // Scales the icon to 150 by 150 with filtering; the full-size icon is recycled once the
        // scaled copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        // Passing true makes bmpToByteArray recycle thumbBmp after taking its bytes.
        msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives the request a transaction string built from "img" and the current time.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG, where the quality argument is ignored. With needRecycle true the
     * bitmap is recycled after encoding, so the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // Bytes are copied out before closing; closing a ByteArrayOutputStream has no effect, so
        // the catch below is not expected to run.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current millisecond time to type: type img at 12345 ms gives img12345, and a
     * null type yields the time digits alone.
     */
    private static String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
