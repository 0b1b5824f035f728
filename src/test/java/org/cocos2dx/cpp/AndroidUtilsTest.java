/*
 * Robolectric tests that drive the static AndroidUtils helpers through a real AppActivity and
 * check the intents they fire. setUp points external storage at a temporary folder and keeps the
 * shadow package manager. Most tests install fake packages (stores, WeChat, Weibo, Twitter) before
 * start(), so init and the later calls see them. Each test then calls one AndroidUtils method and
 * reads the launched intent through started(). The share tests go through shareScreenshot, which
 * first writes a PNG into the app's files folder.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The other apps (stores, WeChat, Weibo, Twitter) are packages installed through Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidUtilsTest {
    /**
     * Each test gets a fresh root here, and setUp makes it the external storage directory, so the
     * screenshot.jpg copy lands here and is removed afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        // Storage must read as mounted and rooted in the temp folder, because the Weibo share test
        // expects the copy at folder/screenshot.jpg.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        // Packages installed or deleted through this shadow are what the activity's package
        // manager reports.
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private void start() {
        // setup() runs create, start and resume, so onCreate calls AndroidUtils.init before any
        // test calls a helper.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * With no signatures passed, the varargs array is empty; the Weibo and Twitter tests only need
     * the package to be present.
     */
    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        packages.installPackage(info);
    }

    /** WeChat as the SDK accepts it: with the signature it checks for. */
    private void installWeChat() throws Exception {
        // The signature is read from the SDK's own private constant by reflection, so the fake
        // package carries exactly the value the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        install("com.tencent.mm", new Signature((String) signature.get(null)));
    }

    /** A store: an activity that views market:// links. */
    private void installStore(String packageName) {
        // The activity name is made up; only the intent filter below decides whether the store
        // resolves.
        ComponentName store = new ComponentName(packageName, packageName + ".Details");
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packages.addIntentFilterForActivity(store, filter);
    }

    private Intent started() {
        // Each call pops the next queued launch and returns null once none are left;
        // shareSendsTheImageToWeChat relies on that to prove only one launch happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app, writes a real screenshot into its files folder and shares it as the game does. */
    private Intent shareScreenshot() throws Exception {
        start();
        // The 320 width is checked again when the Weibo test decodes the copied file.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // Mode 0 is MODE_PRIVATE; the file goes to the app's internal files folder, and share is
        // given only its name.
        try (FileOutputStream out = activity.openFileOutput("shot.png", 0)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AndroidUtils.share("my score", "shot.png");
        return started();
    }

    @Test
    public void startRunsInitAndRegistersWithWeChat() throws Exception {
        installWeChat();
        start();
        boolean registered = false;
        // |= keeps the flag true once any broadcast from the application carries the register
        // action, whatever else was sent.
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(broadcast.getAction());
        }
        assertTrue(registered);
    }

    @Test
    public void rateThisAppOpensThePreferredStore() {
        installStore("com.xiaomi.market");
        // Both stores resolve, yet the expected component is the one installed second, so the
        // choice follows a preference, not install order.
        installStore("com.android.vending");
        start();
        AndroidUtils.showMarketComment();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.cyvivo.numbers", intent.getDataString());
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Details"), intent.getComponent());
    }

    @Test
    public void rateThisAppWithoutStoreOpensTheWebPage() {
        start();
        AndroidUtils.showMarketComment();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.cyvivo.numbers", intent.getDataString());
        assertNull(intent.getComponent());
    }

    @Test
    public void rampageStarPrefersTapTap() {
        installStore("com.android.vending");
        // Here the package expected is com.taptap, although com.android.vending is also installed.
        installStore("com.taptap");
        start();
        AndroidUtils.showRampageStar();
        Intent intent = started();
        assertEquals("market://details?id=com.cyvivo.rampagestar", intent.getDataString());
        assertEquals("com.taptap", intent.getComponent().getPackageName());
    }

    @Test
    public void rampageStarWithoutStoreOpensTheWebPage() {
        start();
        AndroidUtils.showRampageStar();
        Intent intent = started();
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.cyvivo.rampagestar", intent.getDataString());
        assertNull(intent.getComponent());
    }

    @Test
    public void hasShareAppCountsWeiboAndTwitterOnly() throws Exception {
        installWeChat();
        start();
        // WeChat alone gives false. The later installs happen after start(), so the check must
        // query packages on every call.
        assertFalse(AndroidUtils.hasshareapp());
        install("com.twitter.android");
        assertTrue(AndroidUtils.hasshareapp());
        // Twitter is removed first so that Weibo alone is what makes the result true.
        packages.deletePackage("com.twitter.android");
        install("com.sina.weibo");
        assertTrue(AndroidUtils.hasshareapp());
    }

    @Test
    public void shareSendsTheImageToWeChat() throws Exception {
        installWeChat();
        install("com.sina.weibo");
        Intent intent = shareScreenshot();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // WeChat wins over the installed Weibo, and no second launch follows it.
        assertNull(started());
    }

    @Test
    public void shareSendsTheScreenshotToWeibo() throws Exception {
        install("com.sina.weibo");
        install("com.twitter.android");
        Intent intent = shareScreenshot();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.sina.weibo", intent.getPackage());
        assertEquals("my score", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy is expected as a file URI in the external storage root; decoding it proves real
        // image data was written, not just a name.
        File copy = new File(folder.getRoot(), "screenshot.jpg");
        assertEquals(Uri.fromFile(copy), image);
        try (FileInputStream in = new FileInputStream(copy)) {
            assertEquals(320, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void shareSendsToTwitterComposer() throws Exception {
        install("com.twitter.android");
        Intent intent = shareScreenshot();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"),
                intent.getComponent());
        assertEquals("my score", intent.getStringExtra(Intent.EXTRA_TEXT));
        // Only the stream's presence is checked here; its path is covered by the Weibo test.
        assertNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutShareAppOpensTheStorePage() throws Exception {
        // With no share app installed, share falls back to the same web page as rating the app.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.cyvivo.numbers", shareScreenshot().getDataString());
    }

    @Test
    public void bmpToByteArrayGivesPngAndRecyclesOnlyWhenAsked() {
        start();
        Bitmap kept = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A false flag must leave the bitmap usable; the PNG must decode back to 40 by 30.
        byte[] png = AndroidUtils.bmpToByteArray(kept, false);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        assertFalse(kept.isRecycled());
        // A true flag recycles the caller's bitmap after encoding.
        AndroidUtils.bmpToByteArray(kept, true);
        assertTrue(kept.isRecycled());
    }
}
