/*
 * Builds the script-facing global object. The constructor wraps each capability (shell, clipboard,
 * storage, intents, power, gestures, node search and more) in a QuickJS function and registers it
 * under a script name. Most functions act through androidContext when one is present and otherwise
 * forward through aeTask.screenCapturer; a few try the capturer first. Node search flows from
 * selectNodes through queryNodes to collectMatches, matchesSelector and matchesCriterion, and
 * regex criteria are evaluated by running a short script in this bridge's JS context.
 */
package cn.alrolin.framework;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import cn.alrolin.editor.ScreenInfo;
import cn.alrolin.framework.base.ColorMatcher;
import cn.alrolin.framework.base.ImageMatcher;
import cn.alrolin.framework.base.NodeInfo;
import cn.alrolin.ltlibrary.AppUtils;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.remoteinput.EditorIME;

import com.quickjs.JSArray;
import com.quickjs.JSFunction;
import com.quickjs.JSObject;
import com.quickjs.JSValue;
import com.quickjs.JavaCallback;
import com.quickjs.JavaVoidCallback;
import com.quickjs.JSContext;

import androidx.arch.core.executor.ArchTaskExecutor;

import logging.AppLogger;

import util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import www.baidu.com.R;

public final class ScriptBridge extends JSObject {

    /**
     * When this is null, functions that need it fall back to the task's screen capturer or do
     * nothing.
     */
    public final Context androidContext;

    /**
     * The closures capture aeTask and ctx, and they read fields such as screenCapturer at call
     * time, so later changes to the task are seen by every call.
     */
    public ScriptBridge(AETask aeTask, Context ctx, JSContext context) {
        super(context);
        androidContext = ctx;
        JSFunction shell = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                // No arguments gives an empty string, exactly two run the command with the second
                // argument as standard input, and any other count runs the first argument alone.
                if(args.length()==0){
                    return "";
                }
                if(args.length()==2){
                    return ScriptBridge.this.exec2(args.getString(0),args.getString(1));
                }
                String command=args.getString(0);
                return ScriptBridge.this.exec(command);
            }
        });

        JSFunction dp2px = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if(args.length()==0){
                    return 0;
                }
                float v=args.getInteger(0);
                float density=0;
                if(androidContext!=null){
                    density=androidContext.getResources().getDisplayMetrics().density;
                }else if(aeTask!=null&&aeTask.device!=null){
                    // Without a context, density is the device dpi divided by the 160 dpi
                    // baseline, so 440 dpi gives 2.75.
                    density=(aeTask.device.getDensity()*1.f)/160;
                }
                // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75
                // gives 27.5 + 0.5 = 28. With no density source, density stays 0 and the result is
                // 0.
                v=v * density + 0.5f;
                return (int) v;
            }
        });

        JSFunction capture = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                // A capture happens only while the task runs and a filename is given.
                if(aeTask==null||!aeTask.isRunning()||args.length()<1) {
                    return;
                }
                String filename = args.getString(0);
                capture(aeTask,filename);
            }
        });

        JSFunction browse = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1) return;
                String url = args.getString(0);
                browse(aeTask, url);
            }
        });

        JSFunction ocr = new JSFunction(context, new OcrFunction(aeTask, this, context));

        JSFunction toast = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1) {
                    return;
                }
                // One argument shows a plain toast and three show it at x and y; two, or more than
                // three, arguments do nothing.
                if(args.length()==1) {
                    String message = args.getString(0);
                    ScriptBridge.this.toast(aeTask, message);
                }else if(args.length()==3){
                    String message = args.getString(0);
                    int x=args.getInteger(1);
                    int y=args.getInteger(2);
                    ScriptBridge.this.toast(aeTask,message,x,y);
                }
            }
        });

        JSFunction sendMail = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                // The result is -1 for too few arguments. Otherwise it is the value from sendMail
                // (0 for sent, -2 for a bad address) or the MessagingException message.
                if(args.length()<5){
                    return -1;
                }
                final String userName=args.getString(0);
                final String password=args.getString(1);
                final String to=args.getString(2);
                final String subject=args.getString(3);
                final String text=args.getString(4);
                final String host;
                if(args.length()==6){
                    host=args.getString(5);
                }else{
                    host="smtp." + userName.substring(userName.indexOf("@") + 1);
                }
                final Object[] results=new Object[1];
                // Android forbids network access on the main thread, so the send runs on a worker
                // thread that is joined before returning. If the join is interrupted, the result
                // can still be null.
                if(Looper.myLooper() == Looper.getMainLooper()){// 当前为UI线程
                    Thread thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Object msg=ScriptBridge.sendMail(ScriptBridge.this,userName,password,to,subject,text,host);
                                results[0]=msg;
                            }catch(MessagingException e){
                                e.printStackTrace();
                                results[0]=e.getMessage();
                            }
                        }
                    });
                    thread.start();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    try{
                        Object msg=ScriptBridge.sendMail(ScriptBridge.this,userName,password,to,subject,text,host);
                        results[0]=msg;
                    }catch (MessagingException e){
                        e.printStackTrace();
                        results[0]=e.getMessage();
                    }
                }
                return results[0];
            }
        });

        JSFunction getValue = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                // Both storage readers return an empty string when no store is set or no key is
                // given.
                if(ScriptEnvironment.store==null || args.length()<1){
                    return "";
                }
                String key=args.getString(0);
                return ScriptEnvironment.store.getValue(key);
            }
        });

        JSFunction getNumber = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if(ScriptEnvironment.store==null || args.length()<1){
                    return "";
                }
                String key=args.getString(0);
                String value=ScriptEnvironment.store.getValue(key);
                try{
                    // A value that does not parse as a number comes back as an empty string, not
                    // NaN.
                    return Double.parseDouble(value);
                }catch (NumberFormatException e){
                    return "";
                }
            }
        });

        JSFunction setValue = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(ScriptEnvironment.store==null || args.length()<2){
                    return;
                }
                String key=args.getString(0);
                String value=args.getString(1);
                ScriptEnvironment.store.setValue(key,value);
            }
        });

        JSFunction getColor = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if(aeTask==null||!aeTask.isRunning() || args.length()<1){
                    return "";
                }
                String note=args.getString(0);
                // Colours are looked up by name among the task's colour matchers. The first match
                // wins, and an unknown name gives null.
                for (ColorMatcher cm: aeTask.colors) {
                    if (cm.name.equals(note)){
                        int color=cm.color;
                        int r = Color.red(color);
                        int g = Color.green(color);
                        int b = Color.blue(color);
                        // Alpha is dropped and the hex digits are lower case, so 0xFF10A0FF gives
                        // #10a0ff.
                        return String.format("#%02x%02x%02x",r,g,b);
                    }
                }
                return null;
            }
        });

        JSFunction getImage = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if(aeTask==null || !aeTask.isRunning() || args.length()<1){
                    return "";
                }
                String note=args.getString(0);
                for (ImageMatcher node: aeTask.images) {
                    if (node.name.equals(note)){
                        // Templates are loaded on first use, and a failed load returns null.
                        if(node.template==null){
                            if(!node.loadTemplate(aeTask)){
                                return null;
                            }
                        }
                        Mat mat=new Mat();
                        // The template is treated as BGR and converted to RGB before the bitmap
                        // copy.
                        Imgproc.cvtColor(node.template, mat, Imgproc.COLOR_BGR2RGB);
                        Bitmap bmp=Bitmap.createBitmap(node.template.width(),node.template.height(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(mat, bmp);
                        mat.release();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] valueDecoded = stream.toByteArray();
                        // The Base64 DEFAULT flag inserts line breaks into long output, unlike
                        // NO_WRAP.
                        return new String(android.util.Base64.encode(valueDecoded, android.util.Base64.DEFAULT));
                    }
                }
                return null;
            }
        });

        JSFunction getClip = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                // The input method's context is preferred when it is present, with androidContext
                // as the fallback; the capturer is used only when neither exists. Only the first
                // clip item's text is read, and null is returned when there is none.
                Context ctx=EditorIME.instanceContext!=null?EditorIME.instanceContext:androidContext;
                if (ctx != null) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null) {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item != null) {
                            CharSequence clipText = item.getText();
                            if (clipText != null) {
                                return clipText.toString();
                            }
                        }
                    }
                } else if (aeTask != null && aeTask.screenCapturer!=null) {
                    return aeTask.screenCapturer.getClip();
                }
                return null;
            }
        });

        JSFunction setClip = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1){
                    return;
                }
                String text=args.getString(0);
                // Unlike getClip, this writes through androidContext only, without the input
                // method's context.
                if (androidContext!=null) {
                    //获取剪贴板管理器：
                    android.content.ClipboardManager cm = (android.content.ClipboardManager) androidContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText(null,text);
                    cm.setPrimaryClip(clip);
                }else if(aeTask!=null && aeTask.screenCapturer!=null){
                    aeTask.screenCapturer.setClip(text);
                }
            }
        });

        JSFunction log = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1){
                    return;
                }
                String msg=args.getString(0);
                // Event 1 carries the log text to the environment listener, and with no listener
                // the message is dropped.
                if(ScriptEnvironment.listener!=null) {
                    ScriptEnvironment.listener.onEvent(1, msg);// 日志事件
                }
            }
        });

        JSFunction launchApp = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1) return;
                String appId = args.getString(0);
                // The argument is tried as a package name first. When no launch intent exists, it
                // is passed to launchAppByLabel.
                if (androidContext != null) {
                    Intent mainIntent = androidContext.getPackageManager().getLaunchIntentForPackage(appId);
                    if(mainIntent!=null){
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        androidContext.startActivity(mainIntent);
                        return;
                    }
                    AppUtils.launchAppByLabel(androidContext,appId);
                } else if(aeTask!=null){
                    if(aeTask.screenCapturer==null){
                        return;
                    }
                    if(!aeTask.screenCapturer.canLaunchApp(appId)) {
                        aeTask.screenCapturer.launchApp(appId);
                    }
                }
            }
        });

        JSFunction install = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1) return;
                String apk = args.getString(0);
                if(androidContext!=null) {
                    AppUtils.installApk(androidContext, apk);
                }else if(aeTask!=null && aeTask.screenCapturer!=null){
                    aeTask.screenCapturer.installApk(apk);
                }
            }
        });

        JSFunction startActivity = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1) return;
                String action=null,data=null,type=null;
                // The cases fall through on purpose: three arguments set type, data and action,
                // two set data and action, and one sets action. More than three arguments match no
                // case and leave all three null.
                switch(args.length()){
                    case 3:
                        type=args.getString(2);
                    case 2:
                        data=args.getString(1);
                    case 1:
                        action=args.getString(0);
                }
                Intent it = new Intent();
                it.setAction(action);
                // Data and type are attached only when data is given, so a type alone is never
                // set.
                if(data!=null){
                    it.setDataAndType(Uri.parse(data),type);
                }
                // NEW_TASK is needed to start an activity from a context that is not an activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(androidContext!=null) {
                    androidContext.startActivity(it);
                }else if(aeTask!=null && aeTask.screenCapturer!=null){
                    aeTask.screenCapturer.sendIntent(action,data,type);
                }
            }
        });

        JSFunction broadcast = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(args.length()<1) return;
                String action=null,data=null,type=null;
                // Uses the same fall-through parsing as startActivity.
                switch(args.length()){
                    case 3:
                        type=args.getString(2);
                    case 2:
                        data=args.getString(1);
                    case 1:
                        action=args.getString(0);
                }
                Intent it = new Intent();
                it.setAction(action);
                if(data!=null){
                    it.setDataAndType(Uri.parse(data),type);
                }
                // A broadcast needs no NEW_TASK flag, and the capturer path uses the same
                // sendIntent call as startActivity.
                if(androidContext!=null) {
                    androidContext.sendBroadcast(it);
                }else if(aeTask!=null && aeTask.screenCapturer!=null){
                    aeTask.screenCapturer.sendIntent(action,data,type);
                }
            }
        });

        JSFunction disableKeyguard = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                // Acts only with an Android context; otherwise the call does nothing.
                if(androidContext!=null) {
                    KeyguardManager km = (KeyguardManager) androidContext
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    KeyguardManager.KeyguardLock kl = km.newKeyguardLock("alrolin-disableKeyguard");
                    kl.disableKeyguard();
                }
            }
        });

        JSFunction wakeUp = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                AppLogger.log("callWakeUp...");
                // The capturer is tried first. The in-process wake lock is acquired with a 10
                // second timeout, after which it is released on its own.
                if (aeTask!=null && aeTask.screenCapturer!=null) {
                    aeTask.screenCapturer.wakeUp();
                } else {
                    PowerManager powerManager=(PowerManager)androidContext.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                    wakeLock.acquire(10000);
                }
            }
        });

        JSFunction isOn = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                // As in wakeUp, the capturer answers first; otherwise isInteractive reports
                // whether the screen is on.
                if (aeTask!=null && aeTask.screenCapturer!=null) {
                    return aeTask.screenCapturer.isScreenOn();
                }
                PowerManager powerManager = (PowerManager)androidContext.getSystemService(Context.POWER_SERVICE);
                return powerManager.isInteractive();
            }
        });

        JSFunction findNodes= new JSFunction(context, new FindNodesFunction(aeTask,this,context));

        JSFunction findOne= new JSFunction(context, new FindOneFunction(aeTask,this,context));

        JSFunction input=new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if (aeTask!=null && aeTask.isRunning()) {
                    // The arguments are the text, an optional clear flag and an optional selector.
                    // With a selector the text goes to the first matching node, and when nothing
                    // matches no text is sent.
                    String text=args.getString(0);
                    boolean clearBefore=args.length()>=2?args.getBoolean(1):false;
                    JSObject selector=args.length()>=3?args.getObject(2):null;
                    if(selector==null){
                        aeTask.screenCapturer.inputText(text,clearBefore);
                    }else{
                        // The selector is passed as the target with no parent, unlike findNodes
                        // called with one argument.
                        List<NodeInfo> list=ScriptBridge.this.queryNodes(aeTask, null, selector, null);
                        if(list!=null && list.size()>0){
                            NodeInfo node=list.get(0);
                            aeTask.screenCapturer.inputToNode(text,clearBefore,node.node);
                        }
                    }
                }
            }
        });

        JSFunction findLabel= new JSFunction(context, new FindLabelFunction(aeTask,this,context));

        JSFunction getEnv=new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if (aeTask!=null && aeTask.isRunning()) {
                    String env="";
                    if(aeTask.context!=null){
                        // The default label comes from resources. It is replaced by root for uid 0
                        // and by adb for uid 2000, the shell user.
                        env=aeTask.context.getString(R.string.default_env);
                    }
                    int uid=android.os.Process.myUid();
                    if(uid==0){
                        env="root";
                    }else if(uid==2000){
                        env="adb";
                    }
                    return env;
                }
                return "";
            }
        });

        JSFunction listPackage=new JSFunction(context,new ListPackageFunction(aeTask,this,context));

        JSFunction clientVersion = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                // With a capturer, the version reported by the task is returned; otherwise this
                // app's version name; otherwise an empty string.
                if (aeTask!=null && aeTask.screenCapturer!=null) {
                    return aeTask.clientVersion;
                }else if(androidContext!=null){
                    return AppUtils.getAppVersionName(androidContext);
                }
                return "";
            }
        });

        JSFunction finish = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(aeTask!=null){
                    aeTask.stop(0);
                }
            }
        });

        JSFunction breakLoop = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if(aeTask!=null){
                    // SceneRunner checks frameProcessed after each triggered action and stops the
                    // remaining triggers for that frame.
                    aeTask.frameProcessed=true;
                }
            }
        });

        JSFunction dispatchGesture = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if (aeTask!=null && aeTask.isRunning()) {
                    if(args.length()==0){
                        return;
                    }
                    // Each argument is one path object with startTime, duration and a points array
                    // of x and y values. All paths go to the capturer in a single dispatchGesture
                    // call.
                    ArrayList<FingerPath> ranges=new ArrayList();
                    for(int i=0;i< args.length();i++){
                        JSObject obj=args.getObject(i);
                        FingerPath range = new FingerPath();
                        int startTime = obj.getInteger("startTime");//执行该手势的开始时间
                        int duration = obj.getInteger("duration");//执行该手势的持续时间
                        range.start = startTime;
                        range.duration=duration;
                        JSArray array=(JSArray)obj.get(JSValue.TYPE.JS_ARRAY,"points");
                        for(int j=0;j<array.length();j++){
                            JSObject p=array.getObject(j);
                            range.points.add(new org.opencv.core.Point(
                                    p.getInteger("x"),
                                    p.getInteger("y")));
                        }
                        ranges.add(range);
                    }
                    aeTask.screenCapturer.dispatchGesture(ranges);
                }
            }
        });

        JSFunction playbackInfo = new JSFunction(context, new JavaVoidCallback() {
            @Override
            public void invokeVoid(JSObject receiver,
                               JSArray args) {
                if (aeTask!=null && aeTask.isRunning() && ScriptEnvironment.listener!=null) {
                    // Exactly three arguments are forwarded: event type, a time value and event
                    // data.
                    if(args.length()!=3){
                        return;
                    }
                    String eventType=args.getString(0);
                    double presentTimeUs=args.getDouble(1);
                    String eventData=args.getString(2);
                    ScriptEnvironment.listener.onNumber(eventType,presentTimeUs,eventData);
                }
            }
        });

        JSFunction isCharging = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if(androidContext!=null){
                    int status;

                    BatteryManager bm=(BatteryManager)androidContext.getSystemService(Context.BATTERY_SERVICE);

                    if(bm!=null){
                        status=bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                        AppLogger.log("isCharging:"+status);
                        // A full battery counts as charging, as does an active charge.
                        return status == BatteryManager.BATTERY_STATUS_CHARGING
                                || status == BatteryManager.BATTERY_STATUS_FULL;
                    }
                }
                if (aeTask!=null && aeTask.isRunning()){
                    if(aeTask.screenCapturer==null){
                        return false;
                    }
                    return aeTask.screenCapturer.isCharging();
                }
                return false;
            }
        });

        JSFunction getBatteryLevel = new JSFunction(context, new JavaCallback() {
            @Override
            public Object invoke(JSObject receiver,
                                 JSArray args) {
                if(androidContext!=null) {
                    BatteryManager manager = (BatteryManager) androidContext.getSystemService(Context.BATTERY_SERVICE);
                    // The level is the capacity percentage from BatteryManager, and -1 means no
                    // source was available.
                    int batteryLevel=-1;
                    if(manager!=null){
                        batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        AppLogger.log("getBatteryLevel:"+batteryLevel);
                        return batteryLevel;
                    }
                }
                if(aeTask!=null && aeTask.isRunning()){
                    if(aeTask.screenCapturer==null){
                        return -1;
                    }
                    return aeTask.screenCapturer.getBatteryLevel();
                }
                return -1;
            }
        });

        // Some script names differ from the local names: sendMail is exposed as sendEmail, and
        // isOn as isScreenOn.
        this.set("shell", shell);
        this.set("capture", capture);
        this.set("browse", browse);
        this.set("toast", toast);
        this.set("ocr", ocr);
        this.set("dp2px", dp2px);
        this.set("sendEmail",sendMail);
        this.set("getValue",getValue);
        this.set("getNumber", getNumber);
        this.set("setValue",setValue);
        this.set("getColor",getColor);
        this.set("getImage", getImage);
        this.set("getClip",getClip);
        this.set("setClip",setClip);
        this.set("launchApp",launchApp);
        this.set("install",install);
        this.set("startActivity",startActivity);
        this.set("broadcast",broadcast);
        this.set("log",log);
        this.set("disableKeyguard",disableKeyguard);
        this.set("wakeUp",wakeUp);
        this.set("isScreenOn",isOn);
        this.set("findNodes",findNodes);
        this.set("findOne",findOne);
        this.set("input",input);
        this.set("findLabel",findLabel);
        this.set("getEnv",getEnv);
        this.set("listPackage",listPackage);
        this.set("clientVersion",clientVersion);
        this.set("breakLoop",breakLoop);
        this.set("finish",finish);
        this.set("dispatchGesture",dispatchGesture);
        this.set("playbackInfo",playbackInfo);
        this.set("isCharging",isCharging);
        this.set("getBatteryLevel",getBatteryLevel);
    }

    /**
     * The capturer shows the toast when the task has one. Otherwise the toast is posted to the
     * main thread, and nothing happens without a context.
     */
    @JavascriptInterface
    public void toast(final AETask task,final String msg){
        if(task!=null){
            AutomationController tool=task.screenCapturer;
            if(tool!=null) {
                tool.showToast(msg);
                return;
            }
        }
        if(androidContext==null) return;
        ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.showToast(androidContext,msg);
            }
        });
    }

    @JavascriptInterface
    public void toast(final AETask task,final String msg,final int x,final int y){
        if(task!=null){
            AutomationController tool=task.screenCapturer;
            if(tool!=null) {
                tool.showToastAt(msg,x,y);
                return;
            }
        }
        if(androidContext==null) return;
        ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.showToastAt(androidContext, new Point(x,y), msg);
            }
        });
    }

    /**
     * Both output streams are read to the end before waiting for exit. Standard output is returned
     * when it is non-empty, else standard error, and both stay empty after an IOException or
     * interrupt.
     */
    @JavascriptInterface
    public String exec(String cmd) {
        Runtime runtime = Runtime.getRuntime();
        String result = "";
        String errors = "";
        try {
            Process process = runtime.exec(cmd);
            InputStream stdout = process.getInputStream();
            InputStream stderr = process.getErrorStream();
            result = IoUtils.readString(stdout);
            errors=IoUtils.readString(stderr);
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        if(result!=null && result.length()>0) return result;
        return errors;
    }

    @JavascriptInterface
    public String exec2(String cmd, String input) {
        Runtime runtime = Runtime.getRuntime();
        String result="";
        String errors="";
        // A newline, ;exit and another newline are appended before the input is written to
        // standard input, so an input of ls is sent as ls, newline, ;exit, newline.
        input=input+"\n"+";exit"+"\n";
        try {

            Process process = runtime.exec(cmd);
            OutputStream outputStream = process.getOutputStream();
            outputStream.write(input.getBytes());
            outputStream.flush();
            InputStream stdout = process.getInputStream();
            InputStream stderr = process.getErrorStream();

            result = IoUtils.readString(stdout);
            errors=IoUtils.readString(stderr);
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        if(result!=null && result.length()>0) return result;
        return errors;
    }

    @JavascriptInterface
    public void capture(AETask task,String filename) {
        File file=new File(filename);
        if(file.getParentFile()!=null && !file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        try {
            Bitmap bmp = task.getBitmap();
            //裁剪掉一边可能的画面
            if(task.screenInfo !=null ){
                ScreenInfo screenInfo = task.screenInfo;
                // Orientation is taken from the bitmap, and screenInfo's sides are matched to it.
                // A 2400x1080 bitmap with a 1080x2340 screen gives 2340x1080, and the extra 60
                // pixels are cut from the right.
                boolean isLandscape = bmp.getWidth() > bmp.getHeight();
                int scaledWidth = isLandscape ? Math.max(screenInfo.width, screenInfo.height) : Math.min(screenInfo.width, screenInfo.height);
                int scaledHeight = isLandscape ? Math.min(screenInfo.width, screenInfo.height) : Math.max(screenInfo.width, screenInfo.height);

                // Only the width is compared, and the crop keeps the top-left corner.
                if(scaledWidth < bmp.getWidth()){
                    bmp = Bitmap.createBitmap(bmp,0,0,scaledWidth,scaledHeight);
                }
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG,100,out);
            }
            // The media scan makes the saved image visible to gallery apps. Without a context, the
            // scan request goes through a shell broadcast.
            if(androidContext!=null) {
                MediaScannerConnection.scanFile(androidContext,
                        new String[]{file.getAbsolutePath()},
                        null,
                        null);
            }else{
                IoUtils.runCommand("am broadcast -a android.intent.action.MEDIA_SCANNER_SCAN_FILE -d file://" + file.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void browse(AETask task,String url) {
        Uri uri=Uri.parse(url);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The capturer opens the link when one is present. In-process failures, such as no
        // activity that can handle the link, are ignored.
        if(task!=null && task.screenCapturer!=null) {
            task.screenCapturer.startIntent(intent);
        }else {
            if(androidContext!=null){
                try {
                    androidContext.startActivity(intent);
                } catch (Exception e) {
                    // 无法打开时忽略
                }
            }
        }
    }

    /**
     * Walks the tree depth first in child order. The starting node itself is never tested, and
     * each child is searched whether or not it matched, so nested matches are all returned.
     */
    public final ArrayList<NodeInfo> collectMatches(final SelectorCriteria criteria, NodeInfo currentNode, android.graphics.Rect limit) {
        ArrayList<NodeInfo> matches = new ArrayList<>();
        for (int i = 0; i < currentNode.getChildCount(); i++) {
            NodeInfo child = currentNode.getChild(i);
            if (child == null) {
                continue;
            }
            if (isWithinBounds(child, limit) && this.matchesSelector(criteria, child)) {
                matches.add(child);
            }
            int childCount=child.getChildCount();

            if(childCount>0){
                matches.addAll(collectMatches(criteria,child,limit));
            }
        }
        return matches;
    }

    /**
     * A node matches only if all four criteria pass, and an unset criterion passes anything.
     */
    public final boolean matchesSelector(final SelectorCriteria criteria, NodeInfo node) {
        return this.matchesCriterion(criteria.idCriterion, node.id)
                && this.matchesCriterion(criteria.textCriterion, node.text)
                && this.matchesCriterion(criteria.classCriterion, node.className)
                && this.matchesCriterion(criteria.packageCriterion, node.packageName);
    }

    /**
     * Plain criteria use String.equals, which is true only when actual is a String with the same
     * characters; any other CharSequence type compares unequal.
     */
    public final boolean matchesCriterion(Criterion criterion, CharSequence actual) {
        if (criterion.pattern == null) {
            return true;
        }
        if (criterion.isRegex) {
            JSContext ctx=context;
            boolean value=false;
            try{
                String text = null == actual ? "" : actual.toString();
                String patternStr;
                String modifiers = null;
                String pattern = criterion.pattern.trim();
                // The pattern text is split like a literal, so /ab+c/i becomes ab+c with the
                // modifiers i.
                if (pattern.startsWith("/")) {
                    pattern = pattern.substring(1);
                }
                int modifierPos = pattern.lastIndexOf("/");
                // Modifiers are taken only when the last slash is past index 1 and not at the end,
                // so /ab/ gives the pattern ab and no modifiers.
                if (modifierPos > 1 && modifierPos < pattern.length() - 1) {
                    modifiers = pattern.substring(modifierPos + 1);
                }
                // When no slash is left, lastIndexOf gives -1, substring throws, and the catch
                // makes the result false.
                patternStr = pattern.substring(0, modifierPos);
                String jsText="true";
                // The inputs are passed as globals of the shared context rather than spliced into
                // the script, so the text needs no escaping. They overwrite any script globals
                // with the same names.
                ctx.set("src",text);
                ctx.set("pattern",patternStr);
                if(modifiers==null){
                    jsText="var re= new RegExp(pattern); var matched = src.match(re); if(matched){true}else{false}";
                }else{
                    ctx.set("modifiers",modifiers);
                    jsText="var re= new RegExp(pattern, modifiers); var matched = src.match(re); if(matched){true}else{false}";
                }
                // The script's last expression, true or false, is the result.
                value=(Boolean)ctx.executeScript(JSValue.TYPE.BOOLEAN,jsText);
            }catch (Exception e){
                e.printStackTrace();
            }
            return value;
        }
        return criterion.pattern.equals(actual);
    }

    public final SelectorCriteria parseCriteria(JSObject params) {
        if (params == null) {
            return null;
        }
        final SelectorCriteria criteria = new SelectorCriteria();
        // A field counts as a regex when its script value is an object, such as a RegExp literal,
        // and its getString text is then parsed by matchesCriterion.
        criteria.idCriterion = new Criterion(params.getString("id"), params.getType("id") == JSValue.TYPE.JS_OBJECT);
        criteria.textCriterion = new Criterion(params.getString("text"), params.getType("text") == JSValue.TYPE.JS_OBJECT);
        criteria.classCriterion = new Criterion(params.getString("class_name"), params.getType("class_name") == JSValue.TYPE.JS_OBJECT);
        criteria.packageCriterion = new Criterion(params.getString("package_name"), params.getType("package_name") == JSValue.TYPE.JS_OBJECT);
        // desc 会被读取，但不参与匹配
        params.getString("desc");
        params.getType("desc");
        return criteria;
    }

    /**
     * The candidate is shrunk by 2% of its size on each side before the containment test, so small
     * overhangs still count. For example, a 100x50 node may reach 2 pixels past the left and right
     * sides and 1 pixel past the top and bottom.
     */
    public static boolean isWithinBounds(NodeInfo candidate, android.graphics.Rect reference) {
        android.graphics.Rect rBounds=new android.graphics.Rect();
        candidate.getBounds(rBounds);
        int w = (int) (rBounds.width() * 0.02);
        int h = (int) (rBounds.height() * 0.02);
        return rBounds.left + w >= reference.left
                && rBounds.top + h >= reference.top
                && rBounds.right - w <= reference.right
                && rBounds.bottom - h <= reference.bottom;
    }

    public final ArrayList<NodeInfo> queryNodes(AETask task,JSObject parentSelector,JSObject selector,Rect searchRegion){
        NodeInfo currentNode = task.getNodeWrapper();
        if (currentNode == null) {
            return null;
        }
        android.graphics.Rect rBounds=new android.graphics.Rect();
        final android.graphics.Rect searchConstraint;
        // A missing or empty search region falls back to the root's bounds.
        if (searchRegion != null && !searchRegion.empty()) {
            searchConstraint = ImageUtils.toAndroidRect(searchRegion);
        }else{
            searchConstraint = currentNode.getBounds(rBounds);
        }

        SelectorCriteria parentCriteria = this.parseCriteria(parentSelector);
        SelectorCriteria targetCriteria = this.parseCriteria(selector);

        ArrayList<NodeInfo> result=new ArrayList<>();

        // With a parent selector, only direct children of matching parents are returned. They are
        // filtered by the target selector when one is given.
        if(parentCriteria!=null){
            List<NodeInfo> nodes=collectMatches(parentCriteria,currentNode,searchConstraint);
            result=new ArrayList<>();
            for(int i=0;i<nodes.size();i++){
                NodeInfo parent=nodes.get(i);
                if(parent==null || parent.getChildCount()==0) continue;
                for (int j = 0; j < parent.getChildCount(); j++) {
                    NodeInfo child = parent.getChild(j);
                    if (child == null) {
                        continue;
                    }
                    if (targetCriteria==null || (isWithinBounds(child, searchConstraint) && this.matchesSelector(targetCriteria, child))) {
                        result.add(child);
                    }
                }
            }
        }else{
            // With neither selector, every node from getAllNodes is returned, without the region
            // filter.
            result.addAll(targetCriteria==null?currentNode.getAllNodes():collectMatches(targetCriteria, currentNode, searchConstraint));
        }
        return result;
    }

    /**
     * With one argument, the object is used as the parent selector, so the result is the direct
     * children of its matches. A third argument is a rect string that limits the search.
     */
    public static ArrayList<NodeInfo> selectNodes(ScriptBridge sb,AETask task, JSArray args){
        JSObject parentSelector=null;
        JSObject selector = null;
        Rect searchRegion=null;
        int size=args.length();
        switch (size){
            case 0:
                break;
            case 1:
                parentSelector=args.getObject(0);
                break;
            default:
                parentSelector=args.getObject(0);
                selector=args.getObject(1);
        }
        if(args.length()>2){
            String sRect=args.getString(2);
            searchRegion=ImageUtils.parseRect(sRect);
        }
        return sb.queryNodes(task,parentSelector,selector,searchRegion);
    }

    /**
     * Null node fields become empty strings. rect is written as left,top,width,height, so bounds
     * 10,20,110,70 give 10,20,100,50.
     */
    public static JSObject nodeToJs(ScriptBridge sb,NodeInfo node){
        JSObject result = new JSObject(sb.context);
        String id = node.id==null?"":node.id;
        result.set("id", id);
        String text = node.text != null ? node.text.toString() : "";
        result.set("text", text);
        String className = node.className != null ? node.className.toString() : "";
        result.set("class_name", className);
        String packageName = node.packageName != null ? node.packageName.toString() : "";
        result.set("package_name", packageName);
        String desc = node.desc != null ? node.desc.toString() : "";
        result.set("desc", desc);
        result.set("depth", node.depth);
        result.set("index",node.index);
        android.graphics.Rect rect = new android.graphics.Rect();
        node.getBounds(rect);
        String rectStr = String.format("%d,%d,%d,%d", rect.left, rect.top, rect.width(), rect.height());
        result.set("rect", rectStr);
        return result;
    }

    /**
     * Returns -2 when either address fails the pattern and 0 after sending. A MessagingException
     * from connecting or sending propagates to the caller.
     */
    public static int sendMail(ScriptBridge sb,String userName,String password,String to,String subject, String text,String host) throws MessagingException {
        // 创建参数配置, 用于连接服务
        Properties props = new Properties();
        String emailRegex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        if(TextUtils.isEmpty(userName) || !userName.matches(emailRegex)
                || TextUtils.isEmpty(to) || !to.matches(emailRegex)){
            return -2;
        }
        String serverIp=null;
        try {
            // The host is resolved to its first IPv4 address. If resolution fails or finds none,
            // the host name itself is used.
            InetAddress[] inets=InetAddress.getAllByName(host);
            if(inets!=null && inets.length>0){
                for (InetAddress inet : inets) {
                    if (inet instanceof Inet4Address) {
                        serverIp = inet.getHostAddress();
                        break;
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if(serverIp!=null) {
            props.put("mail.smtp.host", serverIp);
        }else {
            props.put("mail.smtp.host", host);
        }
        props.put("mail.transport.protocol", "smtp");
        // Port 465 with SSL enabled is SMTP over implicit TLS.
        props.put("mail.smtp.port", 465);
        props.put("mail.smtp.ssl.enable", "true");

        // 根据配置创建会话对象, 用于和邮件服务器交互
        Session session = Session.getInstance(props);

        // 创建邮件对象
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(userName));
        message.setRecipients(Message.RecipientType.TO, new InternetAddress[]{new InternetAddress(to)});
        message.setSubject(subject);
        message.setText(text);

        try (Transport transport = session.getTransport()) {
            transport.connect(userName, password);
            transport.sendMessage(message, message.getAllRecipients());
        }
        return 0;
    }

    /**
     * One match rule: a null pattern matches anything, and isRegex selects regex matching instead
     * of exact comparison.
     */
    public final class Criterion {
        public final String pattern;
        public final boolean isRegex;

        public Criterion(final String pattern, final boolean isRegex) {
            this.pattern = pattern;
            this.isRegex = isRegex;
        }

        @NonNull
        @Override
        public final String toString() {
            return this.pattern;
        }
    }

    public final class SelectorCriteria {
        public Criterion idCriterion;
        public Criterion textCriterion;
        public Criterion classCriterion;
        public Criterion packageCriterion;
    }
}
