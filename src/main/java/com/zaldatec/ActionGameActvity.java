package com.zaldatec;

import act.game.AndroidGameView;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import net.youmi.android.AdListener;
import net.youmi.android.AdManager;
import net.youmi.android.AdView;

import unnamed.ViewVisibilityTask;

public class ActionGameActvity extends Activity implements AdListener {
	public static ActionGameActvity instance;
	static {
		// Runs once when the class is loaded, before any onCreate.
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 31, false, "2.1");
	}
	public static AdView adView;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	System.out.println("onCreate");
        super.onCreate(savedInstanceState);
        instance=this;
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        this.setTitle("代码布局示例");  
	    FrameLayout frame=new FrameLayout(this);
        // gameView is static, so while the process lives it is built only once across activity
        // re-creations, and leaves the old activity's frame for the new one.
        if(gameView==null)
        	gameView = new AndroidGameView(this);
        else if(gameView.getParent()!=null)
        	((FrameLayout)gameView.getParent()).removeView(gameView);
        adView = new AdView(this, Color.GRAY, Color.WHITE, 100); //实例化AdView广告条
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, anchored bottom centre.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        frame.addView(gameView, params);
        frame.addView(adView, params);
        setContentView(frame);
        new com.imadpush.ad.poster.AppPosterManager(this,true);
    }
    
	@Override 
	public void onReceiveAd() {
	}

	@Override 
	public void onConnectFailed() {
	}

	private static AndroidGameView gameView;
	/**
	 * Posts to the UI thread through the view's handler; getHandler() is null until the view is
	 * attached to a window.
	 */
	public static void postState(boolean logInOk){
		gameView.getHandler().post(new ViewVisibilityTask(logInOk));
	}
	
	@Override
	protected void onStart() {
		System.out.println("onStart");
		super.onStart();
	}


	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// game stays null until the first surfaceCreated, and then there is no game to pause.
		if(gameView.game!=null)
			gameView.game.showPauseMenu();
		
		super.onPause();
	}
	
}
