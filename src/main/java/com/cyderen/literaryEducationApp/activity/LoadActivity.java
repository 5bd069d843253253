/*
 * Launch screen that either sends a first-time user to the guide or shows a saved ad image for two
 * seconds before opening MainActivity. A background thread does the wait and checks the volatile
 * flag. Lifecycle callbacks clear the flag on stop or destroy and set it again on restart, so
 * navigation waits until the screen is visible again.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

/**
 *启动页广告
 */
public class LoadActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = LoadActivity.class.getSimpleName();
    private ImageView img;
    /**
     * Written on the main thread and read by the wait thread, hence volatile.
     */
    private volatile boolean flag = true;

    Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();
            try {
                // If onDestroy interrupts this sleep, the catch below runs and no navigation
                // happens.
                sleep(2000);
                if (flag){
                    changeActivty();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_activity);


        if (!UserInfoUtil.getOpenTag(context)) {
            // First start: the guide shows; its last page saves the tag and opens the main screen.
            startActivity(new Intent(context, StartGuideActivity.class));
            finish();
            return;
        }
        setImmerseLayout();
        init();
        initView();

    }

    private void initView(){
        img = findViewById(R.id.load_activity_img);
        String url = UserInfoUtil.getAdvTag(context);
        // Without a stored ad URL, the main screen opens at once and the thread never starts.
        if (TextUtil.isValidate(url)){
            GlideUtils.disPlayImage1(context,url,img);
            thread.start();
        }else {
            changeActivty();
        }

    }


    @Override
    public void onClick( View v )
    {

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        flag = false;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        flag = true;
        // A thread that finished while the activity was stopped skipped navigation because flag
        // was false, so navigation happens here instead. A thread still sleeping will navigate by
        // itself.
        if (thread.getState() == Thread.State.TERMINATED){
            changeActivty();
        }
    }

    @Override
    protected void onDestroy()
    {
        flag = false;
        thread.interrupt();
        super.onDestroy();
    }


    /**
     * 切换到主界面
     */
    public void changeActivty(){
        Intent intent = new Intent(LoadActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        // Zero for both resources turns off the transition animation.
        overridePendingTransition(0, 0);
    }

}
